/*
 * The school URL ends in a slash, so the base is that URL followed by demoapp/.
 */
package world.respect.server.demoapp.ext

import io.ktor.http.Url
import io.ktor.server.application.ApplicationCall
import world.respect.server.util.ext.schoolUrl

const val DEMO_APP_PATH = "demoapp"

fun ApplicationCall.demoAppBaseUrl() = Url("${schoolUrl()}$DEMO_APP_PATH/")
