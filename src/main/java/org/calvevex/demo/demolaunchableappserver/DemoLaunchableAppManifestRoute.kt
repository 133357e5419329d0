/*
 * Registers two GET routes: one builds a Publication manifest from a Koin use case given the
 * call's demo app base URL, the other serves an icon PNG bundled as a classpath resource.
 */
package org.calvevex.demo.demolaunchableappserver

import io.ktor.http.ContentType
import io.ktor.server.response.respond
import io.ktor.server.response.respondBytes
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.util.reflect.typeInfo
import org.koin.ktor.ext.getKoin
import world.respect.lib.opds.model.Publication
import world.respect.server.demoapp.ext.demoAppBaseUrl
import world.respect.server.domain.school.demoapp.MakeDemoAppManifestUseCase

fun Route.DemoLaunchableAppManifestRoute() {
    get("appmanifest.json") {
        // The use case is resolved from Koin on each request.
        val appManifest = getKoin().get<MakeDemoAppManifestUseCase>()(call.demoAppBaseUrl())
        call.respond(appManifest, typeInfo<Publication>())
    }

    get("app_icon.png") {
        // A missing resource makes getResourceAsStream return null, so the !! throws; use closes
        // the stream after reading.
        val pngFile = DemoRouteClass::class.java.getResourceAsStream("/demoapp/app_icon.png")!!.use { it.readBytes() }
        call.respondBytes(pngFile, ContentType.Image.PNG)
    }
}

/**
 * Empty class whose Class object anchors the icon resource lookup.
 */
class DemoRouteClass
