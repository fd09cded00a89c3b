/*
 * Wraps a jets3t S3Bucket so that equality and hashing use the bucket name alone, which lets two
 * fetched copies of one bucket match in sets and maps.
 */
package com.talleno.studio.aws;

import org.jets3t.service.model.S3Bucket;

/**
 * {@see WS3Object}
 */
public class WS3Bucket {

	private final S3Bucket m_Target;

	public WS3Bucket(S3Bucket aBucket) {
		this.m_Target = aBucket;
	}

	public S3Bucket getTarget() {
		return m_Target;
	}

	@Override
	public boolean equals(Object aOther) {
		if (aOther instanceof WS3Bucket) {
			if (((WS3Bucket) aOther).m_Target.getName().equals(
					m_Target.getName())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Hashes the same name that equals compares, so equal wrappers always hash alike.
		return m_Target.getName().hashCode();
	}
}
