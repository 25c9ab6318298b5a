/*
 * Holds the app list that CrossPromoClient.parse builds from the feed's "apps" array.
 */
package pl.norlatra.applib.crosspromo

data class CrossPromoFeed(val apps: List<CrossPromoApp>)
