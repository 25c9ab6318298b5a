// Stand-in for the AdMob SDK's adapter class, named only as the key of network extras.
package com.google.ads.mediation.admob

class AdMobAdapter
