package com.ixridex.a4client.remote

import androidx.lifecycle.LiveData
import com.ixridex.a4client.StandInServer
import com.ixridex.a4client.TestHost
import com.ixridex.a4client.remote.newbackend.newmethod.SanaRepository
import com.ixridex.a4client.remote.newbackend.newmethod.Status
import com.ixridex.a4client.ui.viewmodels.CitiesViewModel
import com.ixridex.a4client.ui.viewmodels.RegionsViewModel
import com.ixridex.a4client.ui.viewmodels.UserInfoViewModel
import com.ixridex.a4client.utils.UserConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The network layer and local database: Koin's graph, the repository and its LiveData.
 * A 401 clears the token and then restarts the app, which exits the JVM, so that answer is not tried here.
 */
@RunWith(RobolectricTestRunner::class)
class RepositoryTest {
    /**
     * A getter, so GlobalContext is read on each access and follows whatever context is current at
     * that moment.
     */
    private val koin get() = GlobalContext.get().koin

    /** Everything the LiveData carries, in order, from now on. */
    private fun <T> LiveData<T>.record(): List<T?> = mutableListOf<T?>().also { seen -> observeForever { seen += it } }

    @Test
    fun appModuleBuildsTheRepositoryAndEveryViewModel() {
        TestHost.start()
        // Each definition in the root scope is resolved by its primary type, and the result must
        // be an instance of that type.
        val types = koin.rootScope.beanRegistry.getAllDefinitions().map { it.primaryType }
        types.forEach { assertTrue(it.isInstance(koin.get<Any>(it, null, null))) }
        // The path is relative, so the test must run with the module as its working directory, or
        // list() gives null and !! throws; each file name without .kt is loaded as a class of that
        // package.
        val onRepository = File("src/main/java/com/ixridex/a4client/ui/viewmodels").list()!!
            .map { Class.forName("com.ixridex.a4client.ui.viewmodels." + it.removeSuffix(".kt")) }
            .filter { c -> c.constructors.any { SanaRepository::class.java in it.parameterTypes } }
        // Each view model with a constructor taking the repository must be declared in Koin, and
        // at least one must exist, so the check cannot pass on an empty list.
        assertTrue(onRepository.isNotEmpty() && types.map { it.java }.containsAll(onRepository))
        // Two lookups give the same object, so the repository is a single instance.
        assertSame(koin.get<SanaRepository>(), koin.get<SanaRepository>())
    }

    @Test
    fun citiesFromTheServerTheChosenOneInTheDatabaseAndItsRegions(): Unit = StandInServer().use { server ->
        TestHost.start(server)
        val citiesModel = koin.get<CitiesViewModel>()
        citiesModel.fetchCities()
        TestHost.idle()
        assertEquals(Status.SUCCESS, citiesModel.cities.value!!.status)
        val list = citiesModel.cities.value!!.data!!
        assertEquals(listOf("تهران", "کرج", "اصفهان"), list.map { it.name })

        val selected = citiesModel.selectedCity.record()
        // The second city, کرج, is saved, so id 2 is the value selectedCity must end on.
        citiesModel.saveCity(list[1])
        TestHost.idle()
        // last() is used because observeForever also delivers a value already set when recording
        // began.
        assertEquals(2, selected.last()!!.id)

        val regionsModel = koin.get<RegionsViewModel>()
        // The regions are those of the city saved just above.
        regionsModel.getRegions()
        TestHost.idle()
        assertEquals(listOf("گوهردشت", "عظیمیه"), regionsModel.regions.value!!.data!!.map { it.name })
    }

    @Test
    fun theStoredTokenGoesWithTheCallAndTheProfileLands(): Unit = StandInServer().use { server ->
        TestHost.start(server)
        // The token is stored before the view model is fetched, so the profile request carries it.
        UserConfig.saveCredential(server.login("09123334444"))
        val model = koin.get<UserInfoViewModel>()
        model.getProfile()
        TestHost.idle()
        val profile = model.profile.value!!
        assertEquals(Status.SUCCESS, profile.status)
        // The number is logged in as 09123334444 and comes back as 989123334444, the leading 0
        // replaced by 98.
        assertEquals("989123334444", profile.data!!.user.phone)
    }
}
