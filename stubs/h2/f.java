// Stand-in for Google datatransport's store function (a function run on the store's database in a
// transaction), shrunk to h2.f; app.player.events.DispatchAdapter and store.NextCallTimeUpdate
// implement it.
package h2;

public interface f {
    Object apply(Object database);
}
