/*
 * Produces a ViewModelStore by calling the owner producer on each invocation, so the owner is
 * resolved at call time.
 */
package br.com.lannevio.dashboard.ui

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProducer(
        private val ownerProducer: () -> ViewModelStoreOwner
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = ownerProducer().viewModelStore
}
