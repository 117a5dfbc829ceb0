package com.stripe.monitorlogsystem.dagger

import com.stripe.monitorlogsystem.MonitorLogSystem
import com.stripe.monitorlogsystem.MonitorLogSystemFactory
import com.stripe.time.Clock
import dagger.Module
import dagger.Provides

/**
 * Dagger Module that provides a [MonitorLogSystem] created by the given factory.
 */
@Module
public class MonitorLogSystemModule(
    private val factory: MonitorLogSystemFactory
) {

    /**
     * Unscoped, so each injection gets a new system built by the factory with the graph's Clock.
     */
    @Provides
    public fun provideMonitorLogSystem(clock: Clock): MonitorLogSystem {
        return factory.create(clock)
    }
}
