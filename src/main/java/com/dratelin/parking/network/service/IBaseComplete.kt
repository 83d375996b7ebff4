/*
 * Shared success test for result handlers: only status code 0 counts as success.
 */
package com.dratelin.parking.network.service

interface IBaseComplete {
 fun isOk(code: Int): Boolean {
     return code == 0
 }
}
