/*
 * Turns an exception into UI text: its message as a literal, or null when there is no message.
 * getUiTextOrGeneric replaces that null with the generic something_went_wrong resource.
 */
package world.respect.shared.util.exception

import world.respect.shared.generated.resources.Res
import world.respect.shared.generated.resources.something_went_wrong
import world.respect.shared.resources.StringResourceUiText
import world.respect.shared.resources.StringUiText
import world.respect.shared.resources.UiText

fun Throwable.getUiText(): UiText? = message?.let { StringUiText(it) }

fun Throwable.getUiTextOrGeneric(): UiText = getUiText() ?: StringResourceUiText(Res.string.something_went_wrong)
