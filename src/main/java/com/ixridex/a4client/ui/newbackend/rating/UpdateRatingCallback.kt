package com.ixridex.a4client.ui.newbackend.rating

import com.ixridex.a4client.remote.newbackend.models.ScoreBody

/** Sends an edited rating; the outcome is handled as for a new one. */
class UpdateRatingCallback(request: ScoreBody, activity: RatingActivity) : SubmitRatingCallback(request, activity)
