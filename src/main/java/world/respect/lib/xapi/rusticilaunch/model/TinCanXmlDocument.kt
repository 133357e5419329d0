/*
 * xmlutil mapping of a tincan.xml document: a tincan root in the NS namespace with no prefix, and
 * an activities element wrapping activity children. id and type lack @XmlElement, so they are
 * written as attributes. name is a child element, and launch is an element whose text is the url,
 * with lang as an attribute.
 */
package world.respect.lib.xapi.rusticilaunch.model

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlChildrenName
import nl.adaptivity.xmlutil.serialization.XmlElement
import nl.adaptivity.xmlutil.serialization.XmlSerialName
import nl.adaptivity.xmlutil.serialization.XmlValue

private const val NS = "http://projecttincan.com/tincan.xsd"

@Serializable
@XmlSerialName("tincan", NS, "")
data class TinCanXmlDocument(
    @XmlSerialName("activities", NS, "") @XmlChildrenName("activity", NS, "") val activities: List<TinCanActivity>,
)

@Serializable
data class TinCanActivity(
    val id: String,
    val type: String,
    @XmlElement(true) @XmlSerialName("name", NS, "") val name: String,
    val launch: TinCanLaunch,
)

@Serializable
@XmlSerialName("launch", NS, "")
data class TinCanLaunch(val lang: String, @XmlValue val url: String)
