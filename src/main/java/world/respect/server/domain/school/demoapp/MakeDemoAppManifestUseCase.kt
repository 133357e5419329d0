/*
 * Builds the demo app's documents from a base URL ending in a slash: an app manifest linking every
 * unit, and for each unit a manifest, a tincan.xml and an HTML page. All of them go through
 * unitTitle and unitUrl, so titles and unit paths agree across documents.
 */
package world.respect.server.domain.school.demoapp

import io.ktor.http.Url
import kotlinx.html.HTML
import kotlinx.html.body
import kotlinx.html.h1
import kotlinx.html.head
import kotlinx.html.title
import org.calvevex.demo.demolaunchableappserver.DemoConstants
import world.respect.lib.opds.model.Publication
import world.respect.lib.opds.model.PublicationLink
import world.respect.lib.opds.model.PublicationMetadata
import world.respect.lib.xapi.rusticilaunch.model.TinCanActivity
import world.respect.lib.xapi.rusticilaunch.model.TinCanLaunch
import world.respect.lib.xapi.rusticilaunch.model.TinCanXmlDocument

private fun unitTitle(grade: Int, lesson: Int) = "Grade $grade, Lesson $lesson"

/**
 * The result has no trailing slash; callers add one plus a file name. Example: grade 2, lesson 3
 * gives the base followed by grade/2/learningunits/3.
 */
private fun unitUrl(baseUrl: Url, grade: Int, lesson: Int) = "${baseUrl}grade/$grade/learningunits/$lesson"

class MakeDemoAppManifestUseCase {
    operator fun invoke(baseUrl: Url) = Publication(
        PublicationMetadata("Demo Launchable App"),
        listOf(PublicationLink("${baseUrl}appmanifest.json", "self")) +
            (1..DemoConstants.NUM_GRADES).flatMap { grade ->
                (1..DemoConstants.NUM_LESSONS).map { lesson ->
                    PublicationLink("${unitUrl(baseUrl, grade, lesson)}/manifest.json", title = unitTitle(grade, lesson))
                }
            },
        listOf(PublicationLink("${baseUrl}app_icon.png", type = "image/png")),
    )
}

class MakeDemoAppLearningUnitManifestUseCase {
    operator fun invoke(baseUrl: Url, grade: Int, lesson: Int) = unitUrl(baseUrl, grade, lesson).let {
        Publication(
            PublicationMetadata(unitTitle(grade, lesson)),
            listOf(
                PublicationLink("$it/manifest.json", "self"),
                PublicationLink("$it/learningunit.html", type = "text/html"),
                PublicationLink("$it/tincan.xml", type = "application/xml"),
            ),
        )
    }
}

class MakeDemoAppLearningUnitTinCanXmlUseCase {
    /**
     * The launch url is relative, so read against the URL of tincan.xml it names the
     * learningunit.html in the same unit path.
     */
    operator fun invoke(baseUrl: Url, grade: Int, lesson: Int) = TinCanXmlDocument(listOf(
        TinCanActivity(
            unitUrl(baseUrl, grade, lesson),
            "http://adlnet.gov/expapi/activities/lesson",
            unitTitle(grade, lesson),
            TinCanLaunch("en-us", "learningunit.html"),
        )
    ))
}

fun HTML.demoAppLearningUnitHtml(baseUrl: Url, grade: Int, lesson: Int) {
    head { title(unitTitle(grade, lesson)) }
    body { h1 { +unitTitle(grade, lesson) } }
}
