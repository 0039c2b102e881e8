/*
 * Response to deleting a favorite achar, adding to BaseResponse a detail message that defaults to
 * empty.
 */
package com.ixridex.a4client.remote.models.response.favoriteAchar

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.ixridex.a4client.remote.BaseResponse

class FavoriteAcharDeleteResponse: BaseResponse(){
    @SerializedName("detail")
    @Expose
    var detail: String = ""
}
