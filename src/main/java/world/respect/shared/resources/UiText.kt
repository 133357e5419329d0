/*
 * Text for the UI: either a literal string or a string resource.
 */
package world.respect.shared.resources

import world.respect.shared.generated.resources.StringResource

sealed interface UiText

data class StringUiText(val text: String) : UiText

data class StringResourceUiText(val resource: StringResource) : UiText
