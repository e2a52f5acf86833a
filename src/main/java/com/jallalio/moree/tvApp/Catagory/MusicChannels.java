package com.jallalio.moree.tvApp.Catagory;

import com.jallalio.moree.tvApp.MyCountries.BulgariaChannels;

/**
 * A category's channels: the same list as a country's, for the category name that Categories
 * passes as "countryName".
 */
public class MusicChannels extends BulgariaChannels {
}
