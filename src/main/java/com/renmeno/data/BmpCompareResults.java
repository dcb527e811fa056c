/*
 * Per-axis reference sizes and mismatch counts for a bitmap comparison. The size constructor seeds
 * the references from an image's width and height. tally adjusts an axis when its count catches up
 * with its reference.
 */
package com.renmeno.data;

/**
 *  Holds the results of comparing two bitmaps.
 */
final public class BmpCompareResults
{
    public ScreenCoord reference = new ScreenCoord();
    public ScreenCoord mismatches= new ScreenCoord();
    public boolean     seeded    = false;
    public boolean     flagged   = false;

    public BmpCompareResults()
    {}

/* ----------------------------------------------------- BmpCompareResults()
*
*/
    public BmpCompareResults(ScreenSize rawImageSize)
    {
        seeded              = true;
        flagged             = false;
        mismatches.vertical = 0;
        mismatches.horizontal= 0;
        reference.horizontal = rawImageSize.width;
        reference.vertical   = rawImageSize.height;
    }
//---------------------------------------------------------------------------
    public void tally()
    {
        // On each axis, when the mismatch count has reached the reference, the reference drops by
        // one if it is positive; otherwise the count rises. For example, 640 against 640 becomes
        // reference 639, while 0 against 0 becomes mismatches 1.
        if ( mismatches.horizontal == reference.horizontal )
        {
            if ( reference.horizontal > 0 )
                reference.horizontal--;
            else
                mismatches.horizontal++;
        }

        if ( mismatches.vertical == reference.vertical )
        {
            if ( reference.vertical > 0 )
                reference.vertical--;
            else
                mismatches.vertical++;
        }
    }

/* ---------------------------------------------------------------- toString()
*
*/
    public String toString()
    {
        StringBuffer b = new StringBuffer(200);

        b.append("BMPCompareResults ")
            .append(reference.horizontal).append("  ")
            .append(reference.vertical).append("  ")
            .append(mismatches.horizontal).append("  ")
            .append(mismatches.vertical);

        return b.toString();
    }

}
