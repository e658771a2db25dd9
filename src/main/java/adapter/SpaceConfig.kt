/*
 * Gives the bottom space height of the lists, as SpaceFactory computes it.
 */
package adapter

import helper.SpaceFactory

object SpaceConfig {
    fun bottomHeight() = SpaceFactory.bottomSpace()
}
