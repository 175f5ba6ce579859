package by.evrodor.movies.Models;

/**
 * The model that a CardListRow carries along with its cards.
 */
public class CardRow {
}
