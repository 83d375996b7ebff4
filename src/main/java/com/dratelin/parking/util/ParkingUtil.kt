/*
 * Turns a parking type code and a distance in metres into display strings; codes other than 0, 1
 * and 2 keep the initial label.
 */
package com.dratelin.parking.util

class ParkingUtil {
    companion object {
        fun getParkingTypeStr(type: Int): String {
            var parkingTypeStr = "未知"
            when (type) {
                0 -> parkingTypeStr = "默认车位"
                1 -> parkingTypeStr = "公共车位"
                2 -> parkingTypeStr = "私人车位"
            }
            return parkingTypeStr
        }
        fun getDistanceStr(distance: Int): String {
            var disStr = distance.toString() + "m"
            // Integer division truncates, so 1500 gives "1km", while exactly 1000 stays "1000m".
            if (distance > 1000) {
                disStr = (distance / 1000).toString() + "km"
            }
            return disStr
        }
    }
}
