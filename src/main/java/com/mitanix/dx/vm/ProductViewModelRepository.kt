/*
 * A function object whose every invoke builds a new Repository.
 */
package com.mitanix.dx.vm

import com.mitanix.dx.model.Repository

internal object ProductViewModelRepository : () -> Repository {
    override operator fun invoke() = Repository()
}
