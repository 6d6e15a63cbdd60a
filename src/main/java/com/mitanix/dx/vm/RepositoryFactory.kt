/*
 * Function object that builds a new Repository on every invocation.
 */
package com.mitanix.dx.vm

import com.mitanix.dx.model.Repository

internal object RepositoryFactory : () -> Repository {
    override fun invoke(): Repository {
        return Repository()
    }
}
