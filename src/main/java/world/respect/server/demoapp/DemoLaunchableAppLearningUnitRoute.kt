/*
 * Serves one demo learning unit, chosen by the grade and lesson path segments, in three forms: a
 * Publication manifest, a TinCan XML document and an HTML page. Each handler reads the demo app
 * base URL from the call, parses grade and lesson as integers and passes all three to a generator.
 */
package world.respect.server.demoapp

import io.ktor.http.ContentType
import io.ktor.server.html.respondHtml
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import nl.adaptivity.xmlutil.serialization.XML
import org.koin.ktor.ext.getKoin
import world.respect.lib.opds.model.Publication
import world.respect.lib.xapi.rusticilaunch.model.TinCanXmlDocument
import world.respect.server.demoapp.ext.demoAppBaseUrl
import world.respect.server.domain.school.demoapp.demoAppLearningUnitHtml
import world.respect.server.domain.school.demoapp.MakeDemoAppLearningUnitManifestUseCase
import world.respect.server.domain.school.demoapp.MakeDemoAppLearningUnitTinCanXmlUseCase

fun Route.DemoLaunchableAppLearningUnitRoute() {
    // Koin is looked up once at registration; the use cases and XML encoder are resolved from it
    // on each request.
    val koin = getKoin()
    get("grade/{grade}/learningunits/{lesson}/manifest.json") {
        val manifestUseCase: MakeDemoAppLearningUnitManifestUseCase = koin.get()
        val url = call.demoAppBaseUrl()
        // The route template always supplies this parameter, but a non-numeric value such as "two"
        // makes toInt throw.
        val grade = call.parameters["grade"]!!.toInt()
        val lesson = call.parameters["lesson"]!!.toInt()
        val manifest: Publication = manifestUseCase.invoke(url, grade, lesson)
        call.respond(manifest)
    }

    get("grade/{grade}/learningunits/{lesson}/tincan.xml") {
        val xml: XML = koin.get()

        val tinCanUseCase: MakeDemoAppLearningUnitTinCanXmlUseCase = koin.get()
        val url = call.demoAppBaseUrl()
        val grade = call.parameters["grade"]!!.toInt()
        val lesson = call.parameters["lesson"]!!.toInt()
        // The document is encoded to a string with its own serializer and sent with an explicit
        // application/xml content type.
        call.respondText(
            xml.encodeToString(TinCanXmlDocument.serializer(), tinCanUseCase.invoke(url, grade, lesson)),
            ContentType.Application.Xml,
        )
    }

    get("grade/{grade}/learningunits/{lesson}/learningunit.html") {
        call.respondHtml {
            val url = call.demoAppBaseUrl()
            val grade = call.parameters["grade"]!!.toInt()
            val lesson = call.parameters["lesson"]!!.toInt()
            // This builds the page inside the respondHtml builder.
            demoAppLearningUnitHtml(url, grade, lesson)
        }
    }

}
