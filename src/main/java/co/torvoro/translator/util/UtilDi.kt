package co.torvoro.translator.util

import co.torvoro.translator.util.helper.ResUtil
import co.torvoro.translator.util.helper.SharedPreferenceUtil
import org.koin.dsl.single
import org.koin.dsl.module

// Instances are built by reflection, resolving constructor arguments from the scope
val utilModule = module {
    // Each is created once and shared, so a Context must be resolvable in the scope.
    single<ResUtil>()
    single<SharedPreferenceUtil>()
}
