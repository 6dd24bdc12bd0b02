/*
 * Fixture beans for the wiring test, covering field, constructor and factory-method injection plus
 * a post-construct hook.
 */
package org.dallelia.common.di.app;

import org.dallelia.common.di.Ann.Inj;
import org.dallelia.common.di.Ann.Post;
import org.dallelia.common.di.Ann.Res;

public class App {

    public interface Repo {
        String find();
    }

    /**
     * The only Repo implementation, so it is the bean that Repo fields receive.
     */
    @Res
    public static class MemRepo implements Repo {
        public String find() {
            return "mem";
        }
    }

    @Res
    public static class UserService {
        @Inj
        private Repo repo;
        public boolean initWithRepo;

        public Repo repo() {
            return repo;
        }

        @Post
        public void init() {
            // Records whether field injection had happened before this hook ran.
            initWithRepo = repo != null;
        }
    }

    @Res("ctl")
    public static class Controller {
        public final UserService service;

        public Controller(UserService service) {
            this.service = service;
        }
    }

    /**
     * Not annotated, so Greeter beans come only from Config's methods.
     */
    public static class Greeter {
        public final String word;

        public Greeter(String word) {
            this.word = word;
        }
    }

    @Res
    public static class Config {
        @Res("greeting")
        public Greeter greeter() {
            return new Greeter("hi");
        }

        @Res
        public Greeter shout(@Inj("greeting") Greeter g) {
            return new Greeter(g.word.toUpperCase());
        }
    }
}
