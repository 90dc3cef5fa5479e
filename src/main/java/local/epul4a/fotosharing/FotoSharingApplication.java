/*
 * Boots the Spring application, either standalone through main or as a war inside a servlet
 * container, where configure registers this class as the configuration source.
 */
package local.epul4a.fotosharing;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;

@SpringBootApplication
public class FotoSharingApplication extends SpringBootServletInitializer{

	@Override
    protected SpringApplicationBuilder configure(SpringApplicationBuilder application) {
		return application.sources(FotoSharingApplication.class);
	}
	
	public static void main(String[] args) {
		SpringApplication.run(FotoSharingApplication.class, args);
	}

}
