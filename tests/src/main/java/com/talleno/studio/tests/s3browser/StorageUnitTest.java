/*
 * Checks how StorageUnit.of picks the unit for a byte count and how format writes the count in
 * that unit; the helper always passes the same size to both calls.
 */
package com.talleno.studio.tests.s3browser;

import static org.junit.Assert.assertEquals;

import com.talleno.studio.s3browser.view.StorageUnit;

import org.junit.Test;

/**
 * The sizes shown in the object table.
 */
public class StorageUnitTest
{
  @Test
  public void eachUnitStartsAt1024OfThePreviousAndShowsOneDecimal()
  {
    assertEquals( "0 B", format( 0 ) );
    assertEquals( "1023 B", format( 1023 ) );
    assertEquals( "1 KB", format( 1024 ) );
    assertEquals( "1.5 KB", format( 1536 ) );
    // One byte short of 1 MB is 1048575 / 1024 = 1023.999 KB, and it is expected as 1023.9, so the
    // decimal is cut rather than rounded up to 1024 KB.
    assertEquals( "1023.9 KB", format( ( 1L << 20 ) - 1 ) );
    assertEquals( "1 MB", format( 1L << 20 ) );
    assertEquals( "1.5 GB", format( 3L << 29 ) );
    assertEquals( "1 TB", format( 1L << 40 ) );
    assertEquals( "1 PB", format( 1L << 50 ) );
    assertEquals( StorageUnit.EB, StorageUnit.of( Long.MAX_VALUE ) );
  }

  private static String format( long aSize )
  {
    return StorageUnit.of( aSize ).format( aSize );
  }
}
