/*
 * Checks InjectionFactory against the small fixture packages beside it. Each test builds a factory
 * over one package and calls resolve once. It then reads beans through getBean, getBeansOfType or
 * resolveFields and asserts how they were wired. The shared builder maps Res to bean definitions,
 * Inj to injection points and Post to the post-construct hook. The error tests each pick a package
 * built to trigger one failure and check the exception type and message. The mock test also fixes
 * the call order around resolve.
 */
package org.dallelia.common.di;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.List;

import org.dallelia.common.di.Ann.Inj;
import org.dallelia.common.di.Ann.MyMock;
import org.dallelia.common.di.Ann.MySpy;
import org.dallelia.common.di.Ann.Post;
import org.dallelia.common.di.Ann.Res;
import org.dallelia.common.di.app.App.Config;
import org.dallelia.common.di.app.App.Controller;
import org.dallelia.common.di.app.App.Greeter;
import org.dallelia.common.di.app.App.MemRepo;
import org.dallelia.common.di.app.App.Repo;
import org.dallelia.common.di.app.App.UserService;
import org.dallelia.common.di.box.Box;
import org.dallelia.common.di.chain.Chain;
import org.dallelia.common.di.dup.Dup;
import org.dallelia.common.di.missing.Missing;
import org.dallelia.common.di.mock.Mock;
import org.junit.jupiter.api.Test;

class InjectionFactoryTest {

    /**
     * The base package is the fixture name appended to org.dallelia.common.di, so "app" scans
     * org.dallelia.common.di.app; both mappings use the annotation's value as the bean name.
     */
    static InjectionFactory.Builder builder(String pkg) {
        return InjectionFactory.builder()
                .addBasePackage("org.dallelia.common.di." + pkg)
                .addResourceMapping(Res.class, Res::value)
                .addInjectMapping(Inj.class, Inj::value)
                .addPostConstruct(Post.class);
    }

    /**
     * Not in a scanned package; it checks resolveFields on an instance the test creates itself.
     */
    static class Holder {
        @Inj
        Repo repo;
        /**
         * Set before injection, so the test can check that resolveFields keeps a field that
         * already holds a value.
         */
        @Inj
        Repo preset = () -> "preset";
    }

    @Test
    void wiresBeansByConstructorsMethodsAndFields() throws Exception {
        InjectionFactory f = builder("app").build();
        f.resolve();

        UserService service = f.getBean(UserService.class);
        // UserService.repo is private and gets the only Repo bean, MemRepo, through field
        // injection.
        assertEquals("mem", service.repo().find());
        // True only if the post-construct hook ran after the field was filled.
        assertTrue(service.initWithRepo);
        // The unnamed UserService bean is expected under the name userService as well as by type.
        assertSame(service, f.getBean(UserService.class, "userService"));
        // Controller is built through its constructor and must receive the same UserService
        // instance, not a new one.
        assertSame(service, f.getBean(Controller.class, "ctl").service);
        assertNotNull(f.getBean(Config.class));
        // Greeter has no class annotation, so both Greeter beans come from Config's factory
        // methods; shout receives the greeting bean and upper-cases "hi".
        assertEquals("hi", f.getBean(Greeter.class, "greeting").word);
        assertEquals("HI", f.getBean(Greeter.class, "shout").word);

        List<Repo> repos = f.getBeansOfType(Repo.class);
        assertEquals(1, repos.size());
        assertTrue(repos.get(0) instanceof MemRepo);
        // by name "" / "repo" only, not by type
        assertNull(f.getBean(Repo.class));

        Holder holder = new Holder();
        Repo preset = holder.preset;
        // resolveFields fills the null repo field with the registered MemRepo and leaves preset as
        // it was.
        f.resolveFields(Holder.class, holder);
        assertSame(repos.get(0), holder.repo);
        assertSame(preset, holder.preset);

        IllegalStateException e = assertThrows(IllegalStateException.class, f::resolve);
        assertEquals("InjectionFactory has been already resolved", e.getMessage());

        // a bean built as another's argument is registered once and shared
        InjectionFactory chain = builder("chain").build();
        chain.resolve();
        assertSame(chain.getBean(Chain.Node.class, "b"), chain.getBean(Chain.Node.class, "a").next);
    }

    @Test
    void outOfBoxMapsJavaxAnnotations() throws Exception {
        InjectionFactory f = InjectionFactory.builder()
                .addBasePackage("org.dallelia.common.di.box").outOfBox().build();
        f.resolve();

        Box.Managed managed = f.getBean(Box.Managed.class, "m");
        assertNotNull(managed);
        Box.User user = f.getBean(Box.User.class);
        assertSame(managed, user.byType);
        assertSame(managed, user.byName);
        assertTrue(user.inited);
    }

    @Test
    void builderRejectsMissingSettings() {
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> InjectionFactory.builder().build());
        assertEquals("basePackages is empty", e.getMessage());
        e = assertThrows(IllegalArgumentException.class,
                () -> InjectionFactory.builder().addBasePackage("x").build());
        assertEquals("resourceMapping is empty", e.getMessage());
        NullPointerException npe = assertThrows(NullPointerException.class,
                () -> builder("app").ignorePredicate(null).build());
        assertEquals("ignorePredicate is null", npe.getMessage());
    }

    @Test
    void reportsWiringErrors() throws Exception {
        CircularReferenceInjectionException cycle = assertThrows(
                CircularReferenceInjectionException.class, () -> builder("cycle").build().resolve());
        // The class names are escaped for a regex; the cycle may be reported from either class,
        // and the first name repeats at the end.
        String p = "org\\.dallelia\\.common\\.di\\.cycle\\.Cycle\\$";
        assertTrue(cycle.getMessage().matches(
                "circular reference on (" + p + "A -> " + p + "B -> " + p + "A|"
                        + p + "B -> " + p + "A -> " + p + "B)"), cycle.getMessage());
        // The refs list has two entries, while the message shows three names.
        assertEquals(2, cycle.getCircularRefs().size());

        DuplicateBeanFoundInjectionException found = assertThrows(
                DuplicateBeanFoundInjectionException.class, () -> builder("dup").build().resolve());
        assertEquals("duplicate bean found for org.dallelia.common.di.dup.Dup$Animal",
                found.getMessage());
        // With failOnDuplicate off, the ambiguous field is left null instead of failing.
        InjectionFactory f = builder("dup").failOnDuplicate(false).build();
        f.resolve();
        assertNull(f.getBean(Dup.Zoo.class).animal);

        DuplicateBeanDefinedInjectionException defined = assertThrows(
                DuplicateBeanDefinedInjectionException.class,
                () -> builder("dupdef").enableFailOnThrow().build().resolve());
        assertEquals("duplicate bean defined `x` for org.dallelia.common.di.dupdef.DupDef$I",
                defined.getMessage());
        builder("dupdef").build().resolve();
        // disableFailOnThrow does not cover an ambiguous type; failOnDuplicate governs that case.
        assertThrows(DuplicateBeanFoundInjectionException.class,
                () -> builder("dup").disableFailOnThrow().build().resolve());

        BeanMissedInjectionException missed = assertThrows(BeanMissedInjectionException.class,
                () -> builder("missing").enableFailOnNotFound().build().resolve());
        assertEquals("missed bean for org.dallelia.common.di.missing.Missing$Absent",
                missed.getMessage());
        // Without enableFailOnNotFound the constructor receives null.
        f = builder("missing").build();
        f.resolve();
        assertNull(f.getBean(Missing.NeedsIt.class).absent);
    }

    /**
     * Subclasses Mock.Svc so the spy fits wherever a Svc bean is expected; find delegates to the
     * wrapped bean and prefixes "spied ".
     */
    public static class SpySvc extends Mock.Svc {
        final Mock.Svc target;

        SpySvc(Mock.Svc target) {
            this.target = target;
        }

        @Override
        public String find() {
            return "spied " + target.find();
        }
    }

    static class MockTest {
        @MyMock
        Mock.Store store;
        @Inj
        @MySpy
        Mock.Svc svc;
    }

    @Test
    void replacesBeansWithMocksAndSpies() throws Exception {
        // The mock factory returns a JDK proxy of the requested interface that answers "mocked" to
        // every call; the spy mapping uses "" as the name and wraps the given bean in SpySvc.
        InjectionFactory f = builder("mock")
                .addMockInjectMapping(MyMock.class, ann -> ((MyMock) ann).value(),
                        cls -> Proxy.newProxyInstance(cls.getClassLoader(), new Class<?>[]{cls},
                                (proxy, method, args) -> "mocked"))
                .addSpyInjectMapping(MySpy.class, ann -> "", bean -> new SpySvc((Mock.Svc) bean))
                .build();
        MockTest t = new MockTest();
        // Mocks are registered before resolve so that Svc's Store field gets the proxy instead of
        // DiskStore; the first assert checks both refer to the same proxy.
        f.resolveMockBeans(MockTest.class, t);
        f.resolve();
        f.resolveFields(MockTest.class, t);
        // Kept before spying, because resolveSpyBeans replaces t.svc.
        Mock.Svc svc = t.svc;
        // Spies run last: they wrap the Svc already injected and replace both the test field and
        // the registered bean, as the last two asserts check.
        f.resolveSpyBeans(MockTest.class, t);

        assertSame(t.store, svc.store);
        assertEquals("mocked", svc.find());
        assertTrue(t.svc instanceof SpySvc);
        assertSame(svc, ((SpySvc) t.svc).target);
        assertSame(t.svc, f.getBean(Mock.Svc.class));
        assertEquals("spied mocked", f.getBean(Mock.Svc.class).find());
    }
}
