/*
 * Thin wrappers that pass an image source to Glide, scoped to a Context, Fragment or Activity, and
 * load it into the given ImageView; clear cancels Glide's request for that view.
 */
package com.dratelin.parking.util

import android.app.Activity
import android.content.Context
import android.support.v4.app.Fragment
import android.widget.ImageView

import com.bumptech.glide.Glide

class GlideUtil {

    companion object {
        /**
         * The url may be null and is passed to Glide unchanged.
         */
        fun load(context: Context, objView: ImageView, url:String?){
            Glide.with(context)
                    .load(url)
                    .into(objView)
        }

        fun load(fragment: Fragment, url: String, objView: ImageView) {
            Glide.with(fragment).load(url).into(objView)
        }

        fun load(activity: Activity, objView: ImageView, id: Int) {
            Glide.with(activity).load(id).into(objView)
        }

        fun clear(context: Context, objView: ImageView) {
            Glide.with(context).clear(objView)
        }
    }
}
