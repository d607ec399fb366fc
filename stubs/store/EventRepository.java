// Stand-in for Google datatransport's EventStore interface under the readable name
// store.EventRepository (app.events); store.EventDatabase implements it.
package store;

public interface EventRepository {
}
