package app.game;

import android.util.Log;

import com.dorlario.canasta.Playing_Multiplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import utility.AppUtils;
import utility.Card;
import utility.CardProperty;

/**
 * Plans the melds a player lays.
 * <p>
 * The hand is grouped into sets (three or more cards of a rank) and pairs (two
 * cards of a rank). Helper methods then try to reach the minimum points,
 * extending groups with the wild cards of the hand where needed.
 */
public class MeldPlanner {

	/** The game this planner serves, used for sorting, animations and callbacks. */
	private final Playing_Multiplayer game;
	/** Index of the player this planner is planning for. */
	private final int playerIndex;
	/** The cards currently in the player's hand. */
	private final ArrayList<Card> hand;
	/** Wild cards available to extend melds during the current planning pass. */
	private final ArrayList<Card> wildCards;
	/** Minimum points the planned melds must reach. */
	private final int minPoints;
	/** The melds the planner has decided to play, in order. */
	private ArrayList<ArrayList<Card>> melds;
	/** Same-rank groups of three or more cards. */
	private ArrayList<ArrayList<Card>> sets;
	/** Groups of exactly two cards of the same rank. */
	private ArrayList<ArrayList<Card>> pairs;
	/** Point total of melds currently under evaluation. */
	private int totalPoints;
	/** Whether the top open-deck card was taken, so the rest of the open deck goes to the hand after playing. */
	private boolean initialMeld = false;
	/** Index of the next meld to be laid in the play queue. */
	private int playIndex = 0;

	/**
	 * Creates a planner for the given player hand and immediately builds the
	 * sets/pairs lists and trims one group if needed.
	 *
	 * @param game        the running game
	 * @param playerIndex the seat of the player being planned for
	 * @param hand        the cards in that player's hand
	 * @param minPoints   the minimum points the melds must reach
	 * @param initialMeld initial value of the open-deck pickup flag, also used when trimming groups
	 */
	public MeldPlanner(Playing_Multiplayer game, int playerIndex, ArrayList<Card> hand, int minPoints, boolean initialMeld) {
		this.game = game;
		this.playerIndex = playerIndex;
		this.hand = hand;
		this.minPoints = minPoints;
		this.initialMeld = initialMeld;
		wildCards = new ArrayList<Card>();
		// Wild cards are collected first because trimMelds compares the hand size against the
		// wild-card count.
		collectWildCards();
		// This also creates the melds, sets and pairs lists through buildMelds, and every public
		// method relies on them being non-null.
		trimMelds(initialMeld);

	}

	/** Moves a meld of the given card's rank to the front of the melds list, so it plays first. */
	private void promoteMeldByRank(Card rankCard) {
		for (int i = 0; i < melds.size(); i++) {
			// Empty melds are skipped so get(0) cannot throw. Only the first meld of that rank is
			// moved.
			if (!melds.get(i).isEmpty() && melds.get(i).get(0).getRank() == rankCard.getRank()) {
				melds.add(0, melds.remove(i));
				break;
			}
		}
	}

	/** Sorts a collection of meld groups so that the largest groups come first. */
	private void sortBySizeDesc(ArrayList<ArrayList<Card>> groups) {
		Collections.sort(groups, new Comparator<ArrayList<Card>>() {
			@Override
			public int compare(ArrayList<Card> left, ArrayList<Card> right) {
				// Negating the comparison puts larger groups first. Collections.sort is stable, so
				// groups of equal size keep their order.
				return Integer.compare(left.size(), right.size()) * -1;
			}
		});
	}

	/** Adds a copy of a card group to either the sets or pairs collection. */
	private void addGroup(ArrayList<Card> cards, boolean asPair) {
		// A copy is stored because buildMelds clears and reuses the passed list right after this
		// call.
		ArrayList<Card> group = new ArrayList<Card>(cards);
		if (asPair) {
			pairs.add(group);
		} else {
			sets.add(group);
		}
	}

	/**
	 * Scores the group and, if short of the minimum points, tries adding up to
	 * two wild cards to reach the threshold.
	 *
	 * @return {@code true} if a meld achieving the minimum points was found
	 */
	private boolean checkOpenDeck(ArrayList<Card> cards) {
		Log.d(AppUtils.logTag, "CheckForOpendeck: --->  ");
		// An empty group never qualifies and leaves melds untouched.
		if (cards.size() <= 0) {
			return false;
		}
		melds.clear();
		// With minPoints 50, a group worth 40 fails here. One wild card worth 20 lifts it to 60,
		// and the extended copy is kept.
		totalPoints = sumPoints(cards);
		if (minPoints <= totalPoints) {
			melds.add(cards);
			return true;
		}
		// Wild cards taken here are removed from wildCards and not given back. A later
		// collectWildCards call restores them.
		if (wildCards.size() > 0) {
			ArrayList<Card> extended = extendWithWildCard(cards);
			totalPoints = sumPoints(extended);
			if (minPoints <= totalPoints) {
				melds.add(extended);
				return true;
			}
			if (wildCards.size() > 0) {
				Card wildCard = wildCards.get(wildCards.size() - 1);
				extended.add(wildCard);
				wildCards.remove(wildCard);
				// Adding this card's points gives the same total as summing the extended group
				// again.
				totalPoints += wildCard.getPoint();
				if (minPoints <= totalPoints) {
					melds.add(extended);
					return true;
				}
			}
		}

		return false;
	}

	/** Sums and returns the total point value of all the given cards. */
	private int sumPoints(ArrayList<Card> cards) {
		int total = 0;
		for (int index = 0; index < cards.size(); index++) {
			total += cards.get(index).getPoint();
		}
		return total;
	}

	/** Scans the hand and collects every wild card, sorted by rank. */
	private void collectWildCards() {
		// Clearing first makes this a full reset, which planning passes use to get back wild cards
		// an earlier pass consumed.
		wildCards.clear();
		for (int i = 0; i < hand.size(); i++) {
			if (hand.get(i).getProperty() == CardProperty.WildCard) {
				wildCards.add(hand.get(i));
			}
		}
		// The planners always take wild cards from the end of this list.
		game.sortCardsByRank(wildCards);
	}

	/**
	 * Groups the hand by equal rank: runs of three or more become sets, runs of
	 * exactly two become pairs, and threes and wild cards are skipped.
	 *
	 * @return the cards that were grouped into sets
	 */
	private ArrayList<Card> buildMelds() {
		melds = new ArrayList<ArrayList<Card>>();
		sets = new ArrayList<ArrayList<Card>>();
		pairs = new ArrayList<ArrayList<Card>>();

		// cards of all sets with three or more cards
		ArrayList<Card> meldCards = new ArrayList<Card>();
		// cards of the rank currently being collected
		ArrayList<Card> currentMeld = new ArrayList<Card>();

		Card previousCard = null;
		Card card;

		// Grouping works on a sorted copy so equal ranks sit next to each other and the hand keeps
		// its own order.
		ArrayList<Card> sortedHand = new ArrayList<Card>(hand);
		game.sortCardsByRank(sortedHand);

		// Ranks 5,5,5,7,7,9 give the set [5,5,5] and the pair [7,7], and the single 9 is dropped.
		// An empty hand leaves all lists empty.
		for (int cardIndex = 0; cardIndex < sortedHand.size(); cardIndex++) {
			if (cardIndex == 0) {
				previousCard = sortedHand.get(cardIndex);
				currentMeld.add(previousCard);
			} else {
				card = sortedHand.get(cardIndex);
				if (previousCard.getRank() == card.getRank()) {
					// next card of equal rank
					currentMeld.add(card);
				} else {
					// new card rank
					if (currentMeld.get(0).getRank() == 3 || currentMeld.get(0).getProperty() == CardProperty.WildCard) {
						// threes and wild cards are not grouped
						currentMeld.clear();
						previousCard = sortedHand.get(cardIndex);
						currentMeld.add(previousCard);
					} else if (currentMeld.size() >= 3) {
						// three or more cards of the previous rank form a set
						meldCards.addAll(currentMeld);
						addGroup(currentMeld, false);
						currentMeld.clear();
						previousCard = sortedHand.get(cardIndex);
						currentMeld.add(previousCard);
					} else if (currentMeld.size() == 2) {
						// two cards of the previous rank form a pair
						addGroup(currentMeld, true);
						currentMeld.clear();
						previousCard = sortedHand.get(cardIndex);
						currentMeld.add(previousCard);
					} else {
						// a single card of the previous rank is dropped
						currentMeld.clear();
						previousCard = sortedHand.get(cardIndex);
						currentMeld.add(previousCard);
					}
				}
			}
		}
		// The last run has no following card to close it, so it is closed here by the same rules.
		if (currentMeld.size() > 0) {
			if (currentMeld.get(0).getRank() == 3 || currentMeld.get(0).getProperty() == CardProperty.WildCard) {
				// threes and wild cards are not grouped
			} else if (currentMeld.size() >= 3) {
				meldCards.addAll(currentMeld);
				addGroup(currentMeld, false);
			} else if (currentMeld.size() == 2) {
				addGroup(currentMeld, true);
			}
		}
		// largest sets first
		sortBySizeDesc(sets);
		StringBuilder builder = new StringBuilder();
		for (int groupIndex = 0; groupIndex < sets.size(); groupIndex++) {
			builder.append(sets.get(groupIndex));
			builder.append(" , ");
		}
		Log.d(AppUtils.logTag, "GetAllSameCards: Mapofcards  ---->  " + builder.toString());
		StringBuilder pairBuilder = new StringBuilder();
		for (int groupIndex = 0; groupIndex < pairs.size(); groupIndex++) {
			pairBuilder.append(pairs.get(groupIndex));
			pairBuilder.append(" , ");
		}
		Log.d(AppUtils.logTag, "GetAllSameCards: MapofTwopairs  ---->  " + pairBuilder.toString());
		return meldCards;
	}

	/**
	 * Tries all sets alone, then adds pairs extended with wild cards, then
	 * extends the sets with up to three wild cards.
	 *
	 * @return true, if the planned melds reach the minimum points
	 */
	private boolean tryMeldPairsFirst() {
		// Each strategy starts from zero with all wild cards back, so strategies can run one after
		// another.
		totalPoints = 0;
		melds.clear();
		collectWildCards();
		for (int i = 0; i < sets.size(); i++) {
			// first use the full sets
			totalPoints += sumPoints(sets.get(i));
			// melds holds the same list objects as sets, so a set is removed from melds before its
			// extended copy is added.
			melds.add(sets.get(i));
		}
		// points of the sets alone
		int tempPts = totalPoints;

		// check for meld without wildcards
		if (minPoints <= totalPoints) {
			return true;
		}

		// not successful yet, use pairs with a wild card
		if (pairs.size() > 0) {
			ArrayList<ArrayList<Card>> usedPairs = new ArrayList<ArrayList<Card>>();
			// Pairs are taken from the end, and the loop stops at the first pair that gets no wild
			// card.
			for (int i = pairs.size() - 1; i >= 0; i--) {
				ArrayList<Card> tmpMeld = extendWithWildCard(pairs.get(i));
				if (tmpMeld.size() > 0) {
					totalPoints += sumPoints(tmpMeld);
					melds.add(tmpMeld);
					// kept to add a second wild card later
					usedPairs.add(tmpMeld);
					// found sufficient meld
					if (minPoints <= totalPoints) {
						return true;
					}
				} else {
					// no wildcards left
					break;
				}
			}
			// add a second wild card to the used pairs
			for (int i = 0; i < usedPairs.size(); i++) {
				if (wildCards.size() > 0) {
					// Removing and re-adding moves the grown pair to the end of melds, behind the
					// melds added before it.
					melds.remove(usedPairs.get(i));
					Card tmpWildcard = wildCards.get(wildCards.size() - 1);
					usedPairs.get(i).add(tmpWildcard);
					wildCards.remove(tmpWildcard);
					totalPoints += tmpWildcard.getPoint();
					melds.add(usedPairs.get(i));
					// found sufficient meld
					if (minPoints <= totalPoints) {
						return true;
					}
				} 
				else {
					// no wildcards left
					break;
				}
			}
		}

		if (sets.size() > 0) {
			// extend the sets with wild cards
			totalPoints = totalPoints - tempPts;
			for (int i = 0; i < sets.size(); i++) {
				ArrayList<Card> extended = extendWithWildCard(sets.get(i));
				// Running out of wild cards ends this strategy with false, even if sets remain.
				if (extended.size() <= 0) {
					// no wild card available
					return false;
				}
				melds.remove(sets.get(i));
				totalPoints += sumPoints(extended);
				melds.add(extended);
				// found sufficient meld
				if (minPoints <= totalPoints) {
					return true;
				}
				// not successful yet, add a second wildcard
				if (wildCards.size() > 0) {
					melds.remove(extended);
					Card tmpWildCard = wildCards.get(wildCards.size() - 1);
					extended.add(tmpWildCard);
					wildCards.remove(tmpWildCard);
					totalPoints += tmpWildCard.getPoint();
					melds.add(extended);
					// found sufficient meld
					if (minPoints <= totalPoints) {
						return true;
					}

					// not successful yet, add a third wildcard
					if (wildCards.size() > 0) {
						melds.remove(extended);
						tmpWildCard = wildCards.get(wildCards.size() - 1);
						extended.add(tmpWildCard);
						wildCards.remove(tmpWildCard);
						totalPoints += tmpWildCard.getPoint();
						melds.add(extended);
						// found sufficient meld
						if (minPoints <= totalPoints) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Tries all sets alone, then extends the sets with up to three wild cards,
	 * then adds pairs extended with up to two wild cards.
	 *
	 * @return true, if the planned melds reach the minimum points
	 */
	private boolean tryMeldSetsFirst() {
		totalPoints = 0;
		melds.clear();
		collectWildCards();
		for (int i = 0; i < sets.size(); i++) {
			// first use the full sets
			totalPoints += sumPoints(sets.get(i));
			melds.add(sets.get(i));
		}

		// check for meld without wildcards
		if (minPoints <= totalPoints) {
			return true;
		}

		// not successful yet, extend the sets with wild cards
		if (sets.size() > 0) {
			// From here totalPoints counts only the sets already extended, plus the pairs added
			// below.
			totalPoints = 0;
			for (int i = 0; i < sets.size(); i++) {
				ArrayList<Card> extended = extendWithWildCard(sets.get(i));
				// Breaking instead of returning still reaches the pair step, which then returns
				// false because no wild card is left.
				if (extended.size() <= 0) {
					// no wild card available
					break;
				}
				melds.remove(sets.get(i));
				totalPoints += sumPoints(extended);
				melds.add(extended);
				// found sufficient meld
				if (minPoints <= totalPoints) {
					return true;
				}
				// not successful yet, add a second wildcard
				if (wildCards.size() > 0) {
					melds.remove(extended);
					Card tmpWildCard = wildCards.get(wildCards.size() - 1);
					extended.add(tmpWildCard);
					totalPoints += tmpWildCard.getPoint();
					wildCards.remove(tmpWildCard);
					melds.add(extended);
					// found sufficient meld
					if (minPoints <= totalPoints) {
						return true;
					}

					// not successful yet, add a third wildcard
					if (wildCards.size() > 0) {
						melds.remove(extended);
						tmpWildCard = wildCards.get(wildCards.size() - 1);
						extended.add(tmpWildCard);
						totalPoints += tmpWildCard.getPoint();
						wildCards.remove(tmpWildCard);
						melds.add(extended);
						// found sufficient meld
						if (minPoints <= totalPoints) {
							return true;
						}
					}
				}
			}
		}

		if (pairs.size() > 0) {
			// add pairs with wild cards
			for (int i = pairs.size() - 1; i >= 0; i--) {
				ArrayList<Card> tmpMeld = extendWithWildCard(pairs.get(i));
				if (tmpMeld.size() > 0) {
					totalPoints += sumPoints(tmpMeld);
					melds.add(tmpMeld);
					// found sufficient meld
					if (minPoints <= totalPoints) {
						return true;
					}
				} else {
					// no wildcards left
					return false;
				}
				// not successful yet, add a second wildcard, if available
				if (wildCards.size() > 0) {
					melds.remove(tmpMeld);
					tmpMeld.add(wildCards.get(wildCards.size() - 1));
					totalPoints += wildCards.get(wildCards.size() - 1).getPoint();
					wildCards.remove(wildCards.size() - 1);
					melds.add(tmpMeld);
					// found sufficient meld
					if (minPoints <= totalPoints) {
						return true;
					}
				} else {
					// no wildcards left
					return false;
				}
			}
		}
		return false;
	}

	/** Returns a copy of the group plus the last remaining wild card, or an empty list when none is left. */
	private ArrayList<Card> extendWithWildCard(ArrayList<Card> group) {
		// The group itself is never changed. The wild card is removed from wildCards, so each one
		// is used at most once per pass. An empty group with a wild card left yields just that
		// wild card.
		ArrayList<Card> extended = new ArrayList<Card>();
		if (wildCards.size() > 0) {
			extended.addAll(group);
			Card wild = wildCards.get(wildCards.size() - 1);
			extended.add(wild);
			wildCards.remove(wild);
		}
		return extended;
	}

	/**
	 * Builds the groups and, unless the hand has enough cards left over beyond
	 * the grouped ones, drops one pair or set.
	 */
	private void trimMelds(boolean reduceForOpening) {
		ArrayList<Card> meldCards = buildMelds();
		// Sets holding 6 cards, 2 wild cards, 2 pairs and a reserve of 4 need at least 16 cards in
		// hand for all groups to be kept. The reserve is 4 when AppUtils.speedMode is false or the
		// stock pile holds 35 or more cards, and 2 otherwise. The first operand is checked only
		// when trimming for an opening. Failing both, one pair is dropped, or else one set.
		if ((reduceForOpening && hand.size() > countMeldCards()) || hand.size() >= meldCards.size() + wildCards.size() + (pairs.size() * 2) + (!AppUtils.speedMode || Playing_Multiplayer.stockPile.size() >= 35 ? 4 : 2)) {
			Log.d(AppUtils.logTag, "TrimMapfCards:  none");
		} else if (pairs.size() > 0 && removeMatchingGroup(pairs, reduceForOpening)) {
			Log.d(AppUtils.logTag, "TrimMapfCards:  MapofTwopairs   ---->    " + pairs);
		} else if (sets.size() > 0 && removeMatchingGroup(sets, reduceForOpening)) {
			Log.d(AppUtils.logTag, "TrimMapfCards:  Mapofcards   --->    " + sets);
		}
	}



	/**
	 * Counts the wild cards of the hand plus the cards in all pairs and sets.
	 *
	 * @return the total number of grouped cards
	 */
	private int countMeldCards() {
		int cardCount = 0;
		// Collecting again makes the count use every wild card in the hand, not only those left
		// after a planning pass.
		collectWildCards();
		cardCount += wildCards.size();
		for (int i = 0; i < pairs.size(); i++) {
			cardCount += pairs.get(i).size();
		}
		for (int i = 0; i < sets.size(); i++) {
			cardCount += sets.get(i).size();
		}
		return cardCount;
	}

	/**
	 * Counts the cards in the group plus any open-deck cards of the same rank
	 * that are not in the group.
	 *
	 * @param group the card group being evaluated
	 * @return group size plus matching open-deck cards
	 */
	private int countRankCards(ArrayList<Card> group) {
		int countCards = group.size();
		if (!group.isEmpty()) {
			int rank = group.get(0).getRank();
			for (int j = 0; j < Playing_Multiplayer.openDeck.size(); j++) {
				// Cards already in the group are not counted twice. A group [K,K,K] holding the
				// open-deck top, plus one more K lower in the open deck, counts 4.
				if (!group.contains(Playing_Multiplayer.openDeck.get(j))) {
					if (rank == Playing_Multiplayer.openDeck.get(j).getRank()) {
						countCards++;
					}
				}
			}
		}
		return countCards;
	}

	/**
	 * Takes the top open-deck card when the hand holds at least two cards of its
	 * rank and the sets alone reach the minimum points.
	 *
	 * @return {@code true} if the player opened with this card
	 */
	public boolean makeInitMeld() {
		// Reading the last card of an empty open deck would throw, so this returns early.
		if (Playing_Multiplayer.openDeck.isEmpty()) {
			return false;
		}
		melds.clear();
		Card openCard = Playing_Multiplayer.openDeck.get(Playing_Multiplayer.openDeck.size() - 1);
		ArrayList<Card> temp = new ArrayList<Card>();
		for (int i = 0; i < hand.size(); i++) {
			if (openCard.getRank() == hand.get(i).getRank()) {
				temp.add(hand.get(i));
			}
		}
		// The cards of that rank plus the open card replace any pair or set of that rank and go
		// first in sets, so they are planned and played first.
		if (temp.size() >= 2) {
			pairs.remove(temp); // drop the matching pair
			for (int i = 0; i < sets.size(); i++) {
				if (sets.get(i).get(0).getRank() == temp.get(0).getRank()) {
					sets.remove(i);
					break;
				}
			}
			temp.add(openCard);
			sets.add(0, temp);

			if (canMeldWithoutWildCard(true)) {
				Log.d(AppUtils.logTag, "MakeInitMeldWithoutWildCard: " + melds);
				// The open card leaves the open deck only on success. initialMeld must be set
				// before playNextMeld so the first meld is thrown with the open-deck flag.
				Playing_Multiplayer.openDeck.remove(openCard);
				initialMeld = true;
				playNextMeld();
				return true;
			} else {
				return false;
			}
		}

		return false;
	}

	/**
	 * Looks for a single meld reaching the minimum points: a set of at most four
	 * cards, then the last pair with up to two wild cards, then each set with up
	 * to two wild cards.
	 *
	 * @param allowLargeSets whether sets with more than four cards are tried in the last step
	 * @return {@code true} if a suitable meld was found and queued
	 */
	public boolean makeArcMeld(boolean allowLargeSets) {
		Log.d(AppUtils.logTag, "MakeInitMeldOfArc:    ---->   " + allowLargeSets);
		melds.clear();
		// sets of at most four cards, without wild cards
		for (int i = sets.size() - 1; i >= 0; i--) {
			ArrayList<Card> meld = sets.get(i);
			if (meld.size() > 4) {
				continue;
			}
			totalPoints = sumPoints(meld);
			if (totalPoints >= minPoints) {
				melds.add(meld);
				return true;
			}
		}
		// the last pair with wild cards
		collectWildCards();
		totalPoints = 0;
		melds.clear();
		if (pairs.size() > 0) {
			// Only the last pair is tried. A second wild card is added only when more than one is
			// still left after the first.
			ArrayList<Card> meld = pairs.get(pairs.size() - 1);
			totalPoints = sumPoints(meld);
			if (wildCards.size() > 0) {
				meld = extendWithWildCard(meld);
				totalPoints = sumPoints(meld);
				if (totalPoints >= minPoints) {
					melds.add(meld);
					return true;
				}
				if (wildCards.size() > 1) {
					meld = extendWithWildCard(meld);
					totalPoints = sumPoints(meld);
					if (totalPoints >= minPoints) {
						melds.add(meld);
						return true;
					}
				}
			}
		}
		// each set alone, then with wild cards
		totalPoints = 0;
		if (sets.size() > 0) {
			for (int i = sets.size() - 1; i >= 0; i--) {
				collectWildCards(); // restore the wild cards used by the previous set
				ArrayList<Card> meld = sets.get(i);

				// Sets of four or fewer were already tried alone above, so for them this step only
				// adds the wild-card attempts.
				if (!allowLargeSets && meld.size() > 4) {
					continue;
				}
				melds.clear();
				totalPoints = sumPoints(meld);
				if (totalPoints >= minPoints) {
					melds.add(meld);
					return true;
				}
				collectWildCards();
				if (wildCards.size() > 0) {
					meld = extendWithWildCard(meld);
					totalPoints = sumPoints(meld);
					if (totalPoints >= minPoints) {
						melds.add(meld);
						return true;
					}
					if (wildCards.size() > 1) {
						meld = extendWithWildCard(meld);
						totalPoints = sumPoints(meld);
						if (totalPoints >= minPoints) {
							melds.add(meld);
							return true;
						}
					}

				}
			}
		}
		return false;
	}

	/**
	 * Plays the next meld in the queue after a short delay. When all melds are
	 * played, either moves the rest of the open deck into the hand (if the
	 * open-deck card was taken) or shows the hand.
	 */
	public void playNextMeld() {
		if (melds.size() > playIndex) {
			// Each meld is thrown 1000 ms after the previous one, and the task calls back here
			// until the queue is empty.
			Playing_Multiplayer.animHandler.runDelayed(new Runnable() {
				@Override
				public void run() {
					// Only the first meld carries the open-deck flag.
					game.throwMeld(playerIndex, melds.get(playIndex), playIndex == 0 && initialMeld);
					playIndex++;
					playNextMeld();
				}
			}, 1000L);
		} else {
			if (initialMeld) {
				Playing_Multiplayer.delayHandler.runDelayed(new Runnable() {
					@Override
					public void run() {
						game.sendSeatCardIndex(playerIndex);
						game.moveRedThrees(playerIndex);
						// the rest of the open deck goes into the hand
						hand.addAll(Playing_Multiplayer.openDeck);
						Playing_Multiplayer.openDeck.clear();
						game.cardAnimator.dealCards(playerIndex, true, 500L);
					}
				}, 800L);

				// The flag is reset at once, not inside the delayed task, so a later call with an
				// empty queue goes to showMelds.
				initialMeld = false;
			} else {
				game.showMelds(hand, playerIndex);
			}

		}
	}

	/**
	 * Plans the sets alone until the minimum points are reached and checks that
	 * enough cards stay in hand.
	 * <p>
	 * With {@code isInit} three cards must remain; otherwise a wild card is
	 * needed and five cards plus the wild cards must remain.
	 * </p>
	 *
	 * @param isInit whether the three-card check is used
	 * @return {@code true} if the melds reach the minimum points and the hand check holds
	 */
	public boolean canMeldWithoutWildCard(boolean isInit) {
		Log.d(AppUtils.logTag, "MakeMeldWithoutWildCard: ");
		totalPoints = 0;
		melds.clear();
		int cards = 0;
		for (int i = 0; i < sets.size(); i++) {
			// The check comes before adding, so sets are taken in order only until the minimum is
			// reached. With minPoints 50 and sets worth 30, 30 and 20, the first two are taken (6
			// cards), so with isInit the hand needs at least 9 cards.
			if (totalPoints >= minPoints) {
				break;
			}
			totalPoints += sumPoints(sets.get(i));
			melds.add(sets.get(i));
			cards += sets.get(i).size();
		}
		if (isInit) {
			return (totalPoints >= minPoints && cards + 3 <= hand.size());
		} else {
			// This uses whatever wild cards earlier passes left in wildCards.
			return (totalPoints >= minPoints && wildCards.size() > 0 && cards + 5 + wildCards.size() <= hand.size());
		}

	}

	/**
	 * Takes the top open-deck card when the pairs-first plan succeeds and the
	 * hand holds at least two cards of its rank.
	 *
	 * @return {@code true} if the player opened with this card
	 */
	public boolean meldDiscardWithPairs() {
		// The open deck must not be empty, since its last card is read without a check.
		Card openCard = Playing_Multiplayer.openDeck.get(Playing_Multiplayer.openDeck.size() - 1);
		ArrayList<Card> temp = new ArrayList<Card>();
		for (int i = 0; i < hand.size(); i++) {
			if (openCard.getRank() == hand.get(i).getRank()) {
				temp.add(hand.get(i));
			}
		}
		// The pairs-first plan must succeed without the open card first. It is then run again so
		// melds are rebuilt around the new group.
		if (temp.size() >= 2 && tryMeldPairsFirst()) {
			pairs.remove(temp); // drop the matching pair
			temp.add(openCard); // add open card to be thrown
			for (int i = 0; i < sets.size(); i++) { // drop the set of the same rank
				if (sets.get(i).get(0).getRank() == temp.get(0).getRank()) {
					sets.remove(i);
					break;
				}
			}
			sets.add(0, temp); // add to beginning for throwing priority
			Playing_Multiplayer.openDeck.remove(openCard);
			initialMeld = true;
			// This rebuilds melds from the updated sets, which now start with the open-card group.
			tryMeldPairsFirst();
			// make sure the open card's meld comes first
			promoteMeldByRank(openCard);
			playNextMeld();
			return true;
		}
		return false;
	}

	/**
	 * Takes the top open-deck card when the hand holds at least two cards of its
	 * rank and one of the planning strategies reaches the minimum points.
	 *
	 * @return {@code true} if the player opened with this card
	 */
	public boolean openDeckForTwoPlayers() {
		// As in meldDiscardWithPairs, the open deck must not be empty here.
		Card openCard = Playing_Multiplayer.openDeck.get(Playing_Multiplayer.openDeck.size() - 1);
		ArrayList<Card> temp = new ArrayList<Card>();

		for (int i = 0; i < hand.size(); i++) {
			if (openCard.getRank() == hand.get(i).getRank()) {
				temp.add(hand.get(i));
			}
		}

		if (temp.size() >= 2) {
			pairs.remove(temp); // drop the matching pair
			for (int i = 0; i < sets.size(); i++) { // drop the set of the same rank
				if (sets.get(i).get(0).getRank() == temp.get(0).getRank()) {
					sets.remove(i);
					break;
				}
			}
			temp.add(openCard);
			sets.add(0, temp); // make sure the open card's meld comes first

			// Strategies run in this order, and each clears and rebuilds melds, so the first one
			// that succeeds decides the plan. The single-group check runs only when at most four
			// cards of that rank are counted across the group and the open deck.
			if (canMeldWithoutWildCard(true) || (countRankCards(temp) <= 4 && checkOpenDeck(temp)) || tryMeldPairsFirst() || tryMeldSetsFirst()) {
				Log.d(AppUtils.logTag, "OpendeckCard2player: " + melds);
				promoteMeldByRank(openCard);
				Playing_Multiplayer.openDeck.remove(openCard);
				// Set only on success, so the first thrown meld carries the open-deck flag.
				initialMeld = true;
				playNextMeld();
				return true;
			}
		}
		return false;

	}

	/**
	 * Removes one group: the first one when {@code isInit} is false, otherwise
	 * the last one matching the rank of the top open-deck card.
	 *
	 * @return {@code true} once a group was removed
	 */
	boolean removeMatchingGroup(ArrayList<ArrayList<Card>> pairCollection, boolean isInit) {
		if (!isInit) {
			// Without isInit the first group goes: the largest set after the size sort, or the
			// first pair in sorted order.
			pairCollection.remove(0);
			return true;
		}
		// remove the last group that matches the top open-deck card
		Card openCard = Playing_Multiplayer.openDeck.get(Playing_Multiplayer.openDeck.size() - 1);
		for (int i = pairCollection.size() - 1; i >= 0; i--) {
			if (openCard.getRank() == pairCollection.get(i).get(0).getRank()) {
				pairCollection.remove(i);
				return true;
			}
		}
		return false;
	}

	/**
	 * True if the sets-first or the pairs-first strategy reaches the minimum points.
	 */
	public boolean canMakeAnyMeld() {
		// Each strategy resets melds and wild cards itself, and neither changes sets or pairs, so
		// a failed sets-first try does not affect pairs-first.
		if (tryMeldSetsFirst()) {
			return true;
		}
		return tryMeldPairsFirst();
	}
}
