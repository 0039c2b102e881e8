/*
 * Sets up the app's Koin dependency graph: one shared database, one shared SanaRepository built
 * from the remote API and that database, and a viewModel definition for each screen ViewModel,
 * each taking the same repository. Koin creates singles lazily, so the database is opened only
 * when the repository is first needed, and the repository only when a ViewModel first asks for it.
 * The module must be loaded into Koin before any of these types are injected.
 */
package com.ixridex.a4client.di

import android.content.Context
import com.ixridex.a4client.SanaApp
import com.ixridex.a4client.database.SanaDatabase
import com.ixridex.a4client.database.getDatabase
import com.ixridex.a4client.remote.ApiFactory
import com.ixridex.a4client.remote.newbackend.newmethod.SanaRepository
import com.ixridex.a4client.ui.viewmodels.AddNewAddressViewModel
import com.ixridex.a4client.ui.viewmodels.AddOrderViewModel
import com.ixridex.a4client.ui.viewmodels.AddressesViewModel
import com.ixridex.a4client.ui.viewmodels.AvatarsViewModel
import com.ixridex.a4client.ui.viewmodels.ChargeCreditViewModel
import com.ixridex.a4client.ui.viewmodels.CitiesViewModel
import com.ixridex.a4client.ui.viewmodels.FAQsViewModel
import com.ixridex.a4client.ui.viewmodels.FavouriteAcharsViewModel
import com.ixridex.a4client.ui.viewmodels.HomeViewModel
import com.ixridex.a4client.ui.viewmodels.LoginViewModel
import com.ixridex.a4client.ui.viewmodels.NoticeViewModel
import com.ixridex.a4client.ui.viewmodels.OrderDetailsViewModel
import com.ixridex.a4client.ui.viewmodels.OrdersViewModel
import com.ixridex.a4client.ui.viewmodels.ProListViewModel
import com.ixridex.a4client.ui.viewmodels.ProfileViewModel
import com.ixridex.a4client.ui.viewmodels.RegionsViewModel
import com.ixridex.a4client.ui.viewmodels.SearchViewModel
import com.ixridex.a4client.ui.viewmodels.ServicesViewModel
import com.ixridex.a4client.ui.viewmodels.SubcatsViewModel
import com.ixridex.a4client.ui.viewmodels.SuccessViewModel
import com.ixridex.a4client.ui.viewmodels.TaskFinishHourlyViewModel
import com.ixridex.a4client.ui.viewmodels.TaskFinishNoneHourlyViewModel
import com.ixridex.a4client.ui.viewmodels.UserInfoViewModel
import viewmodel.ExpertsViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val appModule = module {
    // Uses the application instance as the Context instead of Koin's androidContext(), so
    // SanaApp.getInstance() must already be set when this single is first resolved; as a single,
    // the database is created once per Koin container.
    single { getDatabase(SanaApp.getInstance() as Context) }
    // get<SanaDatabase>() returns the single above, so the repository and any other consumer of
    // the database share one instance; ApiFactory.getApi() runs once, when the repository is
    // created.
    single { SanaRepository(ApiFactory.getApi(), get<SanaDatabase>()) }
    // Each viewModel definition gives each ViewModelStoreOwner its own instance, which survives
    // configuration changes, while the repository passed in stays the shared single.
    viewModel { AddNewAddressViewModel(get<SanaRepository>()) }
    viewModel { AddOrderViewModel(get<SanaRepository>()) }
    viewModel { AddressesViewModel(get<SanaRepository>()) }
    viewModel { AvatarsViewModel(get<SanaRepository>()) }
    viewModel { FavouriteAcharsViewModel(get<SanaRepository>()) }
    viewModel { ChargeCreditViewModel(get<SanaRepository>()) }
    viewModel { CitiesViewModel(get<SanaRepository>()) }
    viewModel { OrderDetailsViewModel(get<SanaRepository>()) }
    viewModel { HomeViewModel(get<SanaRepository>()) }
    viewModel { LoginViewModel(get<SanaRepository>()) }
    viewModel { NoticeViewModel(get<SanaRepository>()) }
    viewModel { FAQsViewModel(get<SanaRepository>()) }
    viewModel { OrdersViewModel(get<SanaRepository>()) }
    viewModel { ProfileViewModel(get<SanaRepository>()) }
    viewModel { ProListViewModel(get<SanaRepository>()) }
    viewModel { RegionsViewModel(get<SanaRepository>()) }
    viewModel { SearchViewModel(get<SanaRepository>()) }
    viewModel { ServicesViewModel(get<SanaRepository>()) }
    viewModel { SubcatsViewModel(get<SanaRepository>()) }
    viewModel { SuccessViewModel(get<SanaRepository>()) }
    viewModel { TaskFinishHourlyViewModel(get<SanaRepository>()) }
    viewModel { TaskFinishNoneHourlyViewModel(get<SanaRepository>()) }
    viewModel { UserInfoViewModel(get<SanaRepository>()) }
    // ExpertsViewModel is imported from the viewmodel package rather than ui.viewmodels, but it is
    // wired the same way.
    viewModel { ExpertsViewModel(get<SanaRepository>()) }
}
