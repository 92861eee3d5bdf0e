/*
 * Lazily creates a single registry that holds one store. Callers reach that same instance through
 * two typed views: service for access and controller for providing.
 */
package com.ironsource.services

class ServiceRegistry private constructor() : ServiceProvider, ServiceAccess {

    companion object {
        /**
         * by lazy builds the instance the first time either property is read, and both properties
         * then return it.
         */
        private val instance by lazy {
            ServiceRegistry()
        }
        
        @JvmStatic
        val service: ServiceAccess
            get() = instance
        
        @JvmStatic
        val controller: ServiceProvider
            get() = instance
    }

    private val store = ConfigStore()

    /**
     * Both properties return the same store object under different types.
     */
    override val configProvider: ConfigProvider.Config
        get() = store

    override val config: ConfigProvider
        get() = store
}
