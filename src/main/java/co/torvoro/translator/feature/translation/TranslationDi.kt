/*
 * Registers the translation feature's repository, connectivity, remote and REST objects and
 * database as Koin singletons, each built once on first request and then shared.
 */
package co.torvoro.translator.feature.translation

import co.torvoro.translator.feature.translation.data.local.AppDatabase
import co.torvoro.translator.feature.translation.data.remote.NetworkConnectivity
import co.torvoro.translator.feature.translation.data.remote.RemoteDataSource
import co.torvoro.translator.feature.translation.data.remote.RestClient
import co.torvoro.translator.feature.translation.repository.TranslationRepo
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.single
import org.koin.dsl.module

val translationModule = module {
    // Koin fills each constructor parameter from the other definitions in this module.
    single<TranslationRepo>()
    single<NetworkConnectivity>()
    single<RemoteDataSource>()
    single<RestClient>()
    // androidContext() needs Koin started with an Android context.
    single { AppDatabase.getInstance(androidContext()) }
}
