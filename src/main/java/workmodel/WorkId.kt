/*
 * Identifies a unit of work by its spec id, compared by value.
 */
package workmodel

data class WorkId(val specId: String)
