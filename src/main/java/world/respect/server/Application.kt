/*
 * Starts the server and wires it together. One Json config serves content negotiation, Koin and
 * the xAPI route. Koin provides the demo-app use cases and a SchoolDataSource per account scope.
 * Basic auth signs users in through the stub sign-in service. Demo-app routes need no sign-in,
 * while the xAPI routes sit behind authenticate.
 */
package world.respect.server

import io.ktor.serialization.kotlinx.json.json
import io.ktor.server.application.Application
import io.ktor.server.application.install
import io.ktor.server.auth.Authentication
import io.ktor.server.auth.authenticate
import io.ktor.server.auth.basic
import io.ktor.server.engine.embeddedServer
import io.ktor.server.netty.Netty
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.ktor.server.routing.route
import io.ktor.server.routing.routing
import kotlinx.serialization.json.Json
import nl.adaptivity.xmlutil.serialization.XML
import org.calvevex.demo.demolaunchableappserver.DemoLaunchableAppManifestRoute
import org.koin.dsl.module
import org.koin.ktor.plugin.Koin
import world.respect.credentials.passkey.RespectPasswordCredential
import world.respect.datalayer.AuthenticatedUserPrincipalId
import world.respect.datalayer.SchoolDataSource
import world.respect.datalayer.SchoolXapiResource
import world.respect.datalayer.school.xapi.XapiStatementsResourceInMemory
import world.respect.server.demoapp.DemoLaunchableAppLearningUnitRoute
import world.respect.server.demoapp.ext.DEMO_APP_PATH
import world.respect.server.domain.school.demoapp.MakeDemoAppLearningUnitManifestUseCase
import world.respect.server.domain.school.demoapp.MakeDemoAppLearningUnitTinCanXmlUseCase
import world.respect.server.domain.school.demoapp.MakeDemoAppManifestUseCase
import world.respect.server.routes.school.xapi.XapiStatementsResourceRoute
import world.respect.server.util.ext.schoolUrl
import world.respect.shared.domain.account.StubSchoolSignInService
import world.respect.shared.util.di.RespectAccountScopeId

fun main() {
    // PORT overrides the default 8098, and a non-numeric value makes toInt throw. wait = true
    // blocks main until the server stops.
    embeddedServer(Netty, port = System.getenv("PORT")?.toInt() ?: 8098, module = Application::module)
        .start(wait = true)
}

fun Application.module() {
    val json = Json { ignoreUnknownKeys = true }
    val signInService = StubSchoolSignInService()

    // One store for the whole application: the SchoolDataSource of every account scope wraps this
    // same instance, so all users share one list of statements.
    val statements = XapiStatementsResourceInMemory()

    install(ContentNegotiation) { json(json) }
    install(Koin) {
        modules(module {
            single { json }
            single { XML.compat() }
            single { MakeDemoAppManifestUseCase() }
            single { MakeDemoAppLearningUnitManifestUseCase() }
            single { MakeDemoAppLearningUnitTinCanXmlUseCase() }
            scope<RespectAccountScopeId> {
                // Built once per scope, so calls that reuse an account's scope id get the same
                // data source.
                scoped { SchoolDataSource(SchoolXapiResource(statements)) }
            }
        })
    }
    // Installed before routing, because authenticate needs the Authentication plugin already in
    // place.
    install(Authentication) {
        basic {
            // Any exception from sign-in, including a refused password, becomes null, which basic
            // auth answers with 401. On success, the principal holds the signed-in person's guid.
            validate { credentials ->
                runCatching {
                    signInService.signIn(RespectPasswordCredential(credentials.name, credentials.password), schoolUrl())
                }.getOrNull()?.let { AuthenticatedUserPrincipalId(it.person.guid) }
            }
        }
    }

    routing {
        route(DEMO_APP_PATH) {
            DemoLaunchableAppManifestRoute()
            DemoLaunchableAppLearningUnitRoute()
        }
        authenticate {
            route("api/school/xapi") {
                XapiStatementsResourceRoute(json = json)
            }
        }
    }
}
