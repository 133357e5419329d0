/*
 * Holds fixed counts for lessons and grades as shared values.
 */
package org.calvevex.demo.demolaunchableappserver

object DemoConstants {

    val NUM_LESSONS = 10

    val NUM_GRADES = 6

}
