/*
 * Authentication principal of a signed-in user, holding its person guid.
 */
package world.respect.datalayer

data class AuthenticatedUserPrincipalId(val guid: String)
