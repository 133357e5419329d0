/*
 * Runs the server module in Ktor's test host. One test reads the demo app's manifests, icon and
 * unit files. The other posts and queries xAPI statements as a signed-in teacher and checks
 * conditional GETs. It also checks that missing or wrong credentials get 401. Each testApplication
 * builds its own module, so the in-memory store starts empty in each test.
 */
package world.respect.server

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.basicAuth
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.encodeURLParameter
import io.ktor.server.testing.testApplication
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlinx.serialization.json.Json
import org.calvevex.demo.demolaunchableappserver.DemoConstants
import world.respect.lib.xapi.model.XapiStatementResult

class ApplicationTest {

    @Test
    fun givenServer_whenDemoAppRequested_thenAnswersManifestIconAndUnits() = testApplication {
        application { module() }
        val manifest = client.get("/demoapp/appmanifest.json").bodyAsText()
        // Matches the quoted unit manifest links on the test host, one per grade and lesson.
        val unitLink = Regex(""""http://localhost/demoapp/grade/\d+/learningunits/\d+/manifest.json"""")
        assertEquals(DemoConstants.NUM_GRADES * DemoConstants.NUM_LESSONS, unitLink.findAll(manifest).count())
        assertContains(manifest, "\"http://localhost/demoapp/app_icon.png\"")
        assertEquals(ContentType.Image.PNG, client.get("/demoapp/app_icon.png").contentType())
        listOf("manifest.json", "tincan.xml", "learningunit.html").forEach {
            assertContains(client.get("/demoapp/grade/2/learningunits/3/$it").bodyAsText(), "Grade 2, Lesson 3")
        }
        // id is an attribute holding the unit URL without a trailing slash.
        assertContains(client.get("/demoapp/grade/2/learningunits/3/tincan.xml").bodyAsText(),
            "id=\"http://localhost/demoapp/grade/2/learningunits/3\"")
    }

    private fun statement(mbox: String, verb: String) =
        """{"actor":{"mbox":"mailto:$mbox"},"verb":{"id":"$verb"},"object":{"id":"http://s.org/1"}}"""

    @Test
    fun givenSignedIn_whenStatementsPostedAndQueried_thenStoresFiltersAndValidates() = testApplication {
        application { module() }
        val path = "/api/school/xapi/statements"
        // Account and password that the stub sign-in service is expected to accept.
        fun HttpRequestBuilder.signIn() = basicAuth("teacher", "teacherpass")
        suspend fun post(body: String) = Json.decodeFromString<List<String>>(client.post(path) {
            signIn(); contentType(ContentType.Application.Json); setBody(body)
        }.bodyAsText())
        suspend fun ids(query: String) = Json.decodeFromString<XapiStatementResult>(
            client.get("$path?$query") { signIn() }.bodyAsText()
        ).statements.map { it.id }
        suspend fun status(header: String, value: String?) = client.get(path) { signIn(); header(header, value) }.status

        // A single statement object, not an array, still gets a list with one id back.
        val first = post(statement("a@s.org", "completed"))
        val more = post("[${statement("b@s.org", "attempted")},${statement("b@s.org", "completed")}]")
        assertEquals(first, ids("statementId=${first[0]}"))
        assertEquals(HttpStatusCode.NotFound, client.get("$path?statementId=x") { signIn() }.status)
        // Only the second post has verb attempted; the attempted statement posted further down is
        // not stored yet.
        assertEquals(listOf(more[0]), ids("verb=attempted"))
        // The agent's name appears in no stored actor, yet both statements match, because
        // filtering compares mbox and account only.
        assertEquals(more, ids("agent=" + """{"name":"B","mbox":"mailto:b@s.org"}""".encodeURLParameter()))

        val answer = client.get(path) { signIn() }
        // Echoing the ETag or Last-Modified gives 304. An epoch date is older than any post, so it
        // gives 200.
        assertEquals(HttpStatusCode.NotModified, status(HttpHeaders.IfNoneMatch, answer.headers[HttpHeaders.ETag]))
        assertEquals(HttpStatusCode.NotModified, status(HttpHeaders.IfModifiedSince, answer.headers[HttpHeaders.LastModified]))
        assertEquals(HttpStatusCode.OK, status(HttpHeaders.IfModifiedSince, "Thu, 01 Jan 1970 00:00:00 GMT"))
        // A new post changes both time and count, so the old ETag no longer matches.
        post(statement("a@s.org", "attempted"))
        assertEquals(HttpStatusCode.OK, status(HttpHeaders.IfNoneMatch, answer.headers[HttpHeaders.ETag]))

        // No credentials, or a refused password, gives 401.
        assertEquals(HttpStatusCode.Unauthorized, client.get(path).status)
        assertEquals(HttpStatusCode.Unauthorized, client.get(path) { basicAuth("teacher", "wrong") }.status)
    }
}
