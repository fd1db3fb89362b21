package com.welsatra.camera.open.resource.model;

/**
 * Pairs a purchase meta with its purchased section summary.
 */
public class PurchaseMetaAndSectionSummaryPair {
	public PurchaseMeta           purchaseMeta;
	public PurchasedSectionSummary sectionSummary;

	public PurchaseMetaAndSectionSummaryPair(
		PurchaseMeta meta, PurchasedSectionSummary summary) {

		purchaseMeta   = meta;
		sectionSummary = summary;
	}
}
