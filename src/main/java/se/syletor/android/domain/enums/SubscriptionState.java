package se.syletor.android.domain.enums;

/*
 * The allowed states of a subscription.
 */
public enum SubscriptionState {
	/**
	 * Stored by constant name, so renaming a constant leaves existing rows unreadable. Reordering
	 * does not matter.
	 */
	ENROLLED, ACTIVE;
}
