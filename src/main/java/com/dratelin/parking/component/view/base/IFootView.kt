package com.dratelin.parking.component.view.base

/**
 *  IFootView only Identify
 */
interface IFootView
