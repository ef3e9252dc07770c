/*
 * Groups the seven constructor arguments by type. The first four become the dependencies array,
 * the next two become the jobs array, and the last becomes the initializer, so dependencies[0] is
 * first and jobs[1] is sixth.
 */
package transport;

import inject.Dependency;

import startup.Initializer;

/**
 * Keeps its parts in the constructor's order.
 */
public class DeliveryRuntime {
    public final Dependency[] dependencies;
    public final Job[] jobs;
    public final Initializer initializer;

    public DeliveryRuntime(Dependency first, Dependency second, Dependency third, Dependency fourth, Job fifth,
            Job sixth, Initializer seventh) {
        this.dependencies = new Dependency[] {first, second, third, fourth};
        this.jobs = new Job[] {fifth, sixth};
        this.initializer = seventh;
    }
}
