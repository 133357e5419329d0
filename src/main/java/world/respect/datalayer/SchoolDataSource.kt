/*
 * Chain of holders that gives per-account code a school's xAPI statements resource.
 */
package world.respect.datalayer

import world.respect.lib.xapi.resources.XapiStatementsResource

class SchoolDataSource(val xapiResource: SchoolXapiResource)

class SchoolXapiResource(val statements: XapiStatementsResource)
