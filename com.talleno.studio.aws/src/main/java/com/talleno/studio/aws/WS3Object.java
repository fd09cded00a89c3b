/*
 * Wraps a jets3t S3Object so that equality and hashing use the bucket name and key only, and other
 * object fields are ignored.
 */
package com.talleno.studio.aws;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.jets3t.service.model.S3Object;

/**
 * {@see WS3Bucket} 
 */
public class WS3Object {

	private final S3Object m_Target;

	public WS3Object(S3Object aObject) {
		this.m_Target = aObject;
	}

	public S3Object getTarget() {
		return m_Target;
	}
	
	@Override
	public boolean equals(Object aOther) {
		if (!(aOther instanceof WS3Object)) { 
			return false; 
		}
		WS3Object other = (WS3Object) aOther;
		// EqualsBuilder compares each pair null-safely, so two objects in the same bucket with
		// null keys count as equal.
		return new EqualsBuilder()
			.append(other.m_Target.getBucketName(), m_Target.getBucketName())
			.append(other.m_Target.getKey(), m_Target.getKey())
			.isEquals();
	}
	
	@Override
	public int hashCode() {
		// Delegates to hasCode, which hashes the same two fields that equals compares.
		return hasCode();
	}
	
	public int hasCode() {
		// HashCodeBuilder requires two odd seeds and rejects even ones; 23 and 57 are the seeds
		// used here.
		return new HashCodeBuilder(23, 57)
			.append(m_Target.getBucketName())
			.append(m_Target.getKey())
			.toHashCode();
	}
}
