package com.dratelin.parking.util

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class JsonUtil{

    companion object {
        private val gson = Gson()

        /**
         * json to bean, resolving the generic type through a TypeToken
         */
        private inline fun <reified T> Gson.fromJson(json: String): T {
            return fromJson<T>(json, object : TypeToken<T>() {}.type)
        }

        /**
         * bean to json
         */
        fun toJson(obj: Any?): String {
            return gson.toJson(obj)
        }

        /**
         * json to bean
         */
        fun <T> fromJson(json: String?, clazz: Class<T>): T {
            return gson.fromJson(json, clazz)
        }

        /**
         * json to bean
         */
        fun <T> fromJson(json: Any?, clazz: Class<T>): T {
            return gson.fromJson(toJson(json?:""), clazz)
        }

        /**
         * json to list
         */
        fun <T> fromJsonArray(json: Any?, clazz: Class<Array<T>>): List<T> {
            val t = gson.fromJson(toJson(json?:""), clazz)
            return t.toMutableList()
        }
    }

}
