/*
 * Serializable xAPI statement model. The property object is backticked only because object is a
 * Kotlin keyword. result and context stay raw JSON, and id and stored are optional, so a statement
 * can be posted without them.
 */
package world.respect.lib.xapi.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonTransformingSerializer

@Serializable
data class XapiStatement(
    val id: String? = null,
    val actor: XapiAgent,
    val verb: XapiVerb,
    val `object`: XapiActivity,
    val result: JsonElement? = null,
    val context: JsonElement? = null,
    val timestamp: String? = null,
    val stored: String? = null,
)

@Serializable
data class XapiAgent(val name: String? = null, val mbox: String? = null, val account: XapiAccount? = null)

@Serializable
data class XapiAccount(val homePage: String, val name: String)

@Serializable
data class XapiVerb(val id: String, val display: Map<String, String>? = null)

@Serializable
data class XapiActivity(val id: String, val definition: JsonElement? = null)

@Serializable
data class XapiStatementResult(val statements: List<XapiStatement>)

/**
 * Lets a body holding a single statement object decode as a list of one; an array passes through
 * unchanged.
 */
object XapiSingleItemToListSerializer :
    JsonTransformingSerializer<List<XapiStatement>>(ListSerializer(XapiStatement.serializer())) {
    override fun transformDeserialize(element: JsonElement) =
        element as? JsonArray ?: JsonArray(listOf(element))
}
