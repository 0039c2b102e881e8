package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixridex.a4client.remote.models.response.City
import com.ixridex.a4client.remote.newbackend.models.ProList
import com.ixridex.a4client.remote.newbackend.newmethod.Resource
import com.ixridex.a4client.remote.newbackend.newmethod.SanaRepository
import com.ixridex.a4client.remote.newbackend.models.ServerError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The pros of one service in the user's city (ExpertsActivity). */
class ExpertsViewModel(private val sanaRepository: SanaRepository) : ViewModel() {

    /** The user's city, the one the home screen shows. */
    val city: LiveData<City> = sanaRepository.cityInDB

    val experts = MutableLiveData<Resource<ProList, ServerError>>()

    /** Loads the pros list at [url] (the list path with its query). */
    fun fetchExperts(url: String) {
        experts.value = Resource.loading()
        viewModelScope.launch {
            experts.value = try {
                val response = withContext(Dispatchers.IO) { sanaRepository.api.getProListByUrl(url) }
                if (response.isSuccessful) Resource.success(response.body()) else Resource.error(null)
            } catch (ex: Exception) {
                Resource.error(null)
            }
        }
    }
}
