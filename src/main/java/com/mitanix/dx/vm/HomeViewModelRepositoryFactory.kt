/*
 * Supplies a new Repository on every invocation, usable wherever a () -> Repository is expected.
 */
package com.mitanix.dx.vm

import com.mitanix.dx.model.Repository

/**
 * 创建[Repository]
 */
internal object HomeViewModelRepositoryFactory : () -> Repository {
    override fun invoke(): Repository {
        return Repository()
    }
}
