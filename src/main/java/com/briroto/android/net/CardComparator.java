/*
 * Orders place entries for display: the type maps to a rank, which is combined with the subtype
 * into one key as 100 times rank plus subtype, and equal keys fall back to comparing normalized
 * addresses.
 */
package com.briroto.android.net;

class CardComparator implements CardOrder
{
    public int compare(PlaceInfo lhs, PlaceInfo rhs)
    {
        // Sort by type rank and subtype, then by address
        int ret = (100 * typeRank(lhs.getType()) + lhs.getSubtype()) - (100 * typeRank(rhs.getType()) + rhs.getSubtype());
        if (0 == ret)
        {
            ret = lhs.getNormalizedAddress().compareTo(rhs.getNormalizedAddress());
        }
        return ret;
    }

    private static int typeRank(int type)
    {
        // Types 1, 2, 8 and 4 rank 0 to 3 in that order, and any other type ranks 4, so it sorts
        // last.
        int rank = 4;
        switch (type)
        {
            case 1: rank = 0; break;
            case 2: rank = 1; break;
            case 4: rank = 3; break;
            case 8: rank = 2; break;
        }
        return rank;
    }
}
