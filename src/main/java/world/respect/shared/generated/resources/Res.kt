package world.respect.shared.generated.resources

/** Written by hand in the form the resource generator gives, as no generator runs here. */
data class StringResource(val key: String, val text: String)

object Res {
    object string
}

val Res.string.something_went_wrong: StringResource
    get() = StringResource("something_went_wrong", "Something went wrong")
