package unnamed

/**
 * A plain address check: a local part, "@", and a domain with at least one dot.
 */
object EmailValidator {
    private val pattern = Regex("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$")

    fun isValid(email: String?): Boolean = email != null && pattern.matches(email.trim())
}
