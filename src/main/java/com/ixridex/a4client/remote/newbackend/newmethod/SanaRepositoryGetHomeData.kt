/*
 * Loads home data for one city: it posts loading to repository.homeData, fetches categories and
 * service groups concurrently, then posts either a combined HomeData2 or an error.
 */
package com.ixridex.a4client.remote.newbackend.newmethod

import com.ixridex.a4client.remote.newbackend.models.HomeData2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.loadHomeData(repository: SanaRepository, cityId: Int) {
    repository.homeData.postValue(Resource.loading())
    // Both requests start before either is awaited, so they run in parallel within the caller's
    // scope.
    val loadCategories = async { repository.api.getCategories(cityId) }
    val loadServiceGroups = async { repository.api.getServiceGroups(cityId) }
    val categories = loadCategories.await()
    val serviceGroups = loadServiceGroups.await()

    // If either bearer check fails, the function returns early, and loading stays the last value
    // it posted.
    if (!repository.checkIfBearerOk(categories) || !repository.checkIfBearerOk(serviceGroups)) return

    if (categories.isSuccessful && serviceGroups.isSuccessful) {
        repository.homeData.postValue(
            Resource.success(
                HomeData2(
                    serviceGroups.body()!!,
                    categories.body()!!
                )
            )
        )
    } else {
        repository.homeData.postValue(Resource.error(null))
    }
}
