/*
 * Builds a new Repository on each call, as a singleton () -> Repository function.
 */
package com.mitanix.dx.vm

import com.mitanix.dx.model.Repository

internal object OrderViewModelRepositoryFactory: () -> Repository {
    override fun invoke(): Repository = Repository()
}
