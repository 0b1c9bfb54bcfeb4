package ai.ixsabex

import ai.ixsabex.common.component.ApplicationInformation
import org.springframework.beans.factory.getBean
import org.springframework.boot.autoconfigure.SpringBootApplication
import org.springframework.boot.context.properties.ConfigurationPropertiesScan
import org.springframework.boot.runApplication

/**
 * The server library's Spring components in one Spring Boot context: it creates them, binds their
 * properties ("ixsabex.*" in application.yml) and prints the basic information of the service.
 */
@SpringBootApplication
@ConfigurationPropertiesScan
open class Server {
    companion object {
        @JvmStatic
        fun main(args: Array<String>) =
            runApplication<Server>(*args).getBean<ApplicationInformation>().printBasicInformation()
    }
}
