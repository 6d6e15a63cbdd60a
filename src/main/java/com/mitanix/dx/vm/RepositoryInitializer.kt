package com.mitanix.dx.vm

import com.mitanix.dx.model.Repository

// Supplies the view model's repository when it is first needed.
internal object RepositoryInitializer : () -> Repository {
    /**
     * Each call builds a new Repository instance.
     */
    override fun invoke(): Repository = Repository()
}
