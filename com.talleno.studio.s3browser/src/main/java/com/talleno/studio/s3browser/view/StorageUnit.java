package com.talleno.studio.s3browser.view;

import com.talleno.studio.s3browser.Messages;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Units of storage sizes, each 1024 times the one before. For example 1536 bytes are "1.5 KB".
 */
public enum StorageUnit {

    B(Messages.storage_unit_b, 0),
    KB(Messages.storage_unit_kb, 10),
    MB(Messages.storage_unit_mb, 20),
    GB(Messages.storage_unit_gb, 30),
    TB(Messages.storage_unit_tb, 40),
    PB(Messages.storage_unit_pb, 50),
    EB(Messages.storage_unit_eb, 60);

    private final String m_Name;

    private final long m_Bytes;

    private StorageUnit(String aName, int aShift) {
        m_Name = aName;
        m_Bytes = 1L << aShift;
    }

    /**
     * The largest unit that the size reaches; bytes for sizes under 1 KB.
     */
    public static StorageUnit of(long aSize) {
        StorageUnit unit = B;
        for (StorageUnit each : values()) {
            if (aSize >= each.m_Bytes) {
                unit = each;
            }
        }
        return unit;
    }

    /**
     * The size in this unit with at most one decimal, cut rather than rounded up.
     */
    public String format(long aSize) {
        DecimalFormat format = new DecimalFormat("0.#");
        format.setRoundingMode(RoundingMode.DOWN);
        return format.format((double) aSize / m_Bytes) + " " + m_Name;
    }
}
