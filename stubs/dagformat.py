"""Shared reading and evaluation of the stand-ins' own plain-text problem format (.dag).

This module is used by the stand-in programs in this folder (solution checker, dag info,
AMPL, export converter and sample solver); it stands in for the problem format the outside
programs share.

The format, one statement a line; blank lines and lines starting with '#' are ignored:

    var <name> <lower> <upper>          a variable with its bounds (numbers, -inf, inf)
    obj <expression>                    the objective, minimised; no obj line: a CSP
    con <name> <expression> <= <number> a constraint; the relation is <=, >= or ==

The problem name is the file name without its extension. Names are letters, digits and '_',
not starting with a digit. An expression is Python arithmetic over the variables: numbers,
+ - * / **, unary + and -, brackets and the functions in FUNCTIONS. Example:

    var x -2 2
    var y -2 2
    obj x + y
    con disk x**2 + y**2 <= 1
"""

import ast
import math
import os
import re

#: The functions an expression may call.
FUNCTIONS = {"sqrt": math.sqrt, "exp": math.exp, "log": math.log, "sin": math.sin,
             "cos": math.cos, "tan": math.tan, "atan": math.atan, "abs": abs}

#: A constraint or bound is met when it is violated by no more than this, times max(1, |bound|).
TOLERANCE = 1e-6

NAME = re.compile(r"[A-Za-z_][A-Za-z0-9_]*$")
CONSTRAINT = re.compile(r"(.*?)(<=|>=|==)\s*(\S+)$")

ALLOWED_NODES = (ast.Expression, ast.BinOp, ast.UnaryOp, ast.Constant, ast.Name, ast.Load,
                 ast.Call, ast.Add, ast.Sub, ast.Mult, ast.Div, ast.Pow, ast.UAdd, ast.USub)


class DagError(Exception):
    """A problem file or an expression that does not follow the format."""


class Expression:
    """An arithmetic expression over named variables, checked to hold only the allowed parts."""

    def __init__(self, text, variables):
        self.text = text.strip()
        try:
            tree = ast.parse(self.text, mode="eval")
        except SyntaxError:
            raise DagError("bad expression: " + self.text)
        for node in ast.walk(tree):
            if not isinstance(node, ALLOWED_NODES):
                raise DagError("not allowed in an expression: " + self.text)
            if isinstance(node, ast.Constant) and type(node.value) not in (int, float):
                raise DagError("not a number in: " + self.text)
            if isinstance(node, ast.Call) and not (isinstance(node.func, ast.Name)
                                                   and node.func.id in FUNCTIONS
                                                   and len(node.args) == 1 and not node.keywords):
                raise DagError("unknown function call in: " + self.text)
            if isinstance(node, ast.Name) and node.id not in FUNCTIONS and node.id not in variables:
                raise DagError("unknown name '" + node.id + "' in: " + self.text)
        self.code = compile(tree, "<expression>", "eval")

    def value(self, point):
        """Returns the value at point (a dict name -> number); math errors give nan."""
        scope = dict(FUNCTIONS)
        scope.update(point)
        try:
            return float(eval(self.code, {"__builtins__": {}}, scope))
        except (ArithmeticError, ValueError):
            return math.nan


class Problem:
    """A problem: variables with bounds, an objective (None for a CSP) and constraints."""

    def __init__(self, name):
        self.name = name
        self.variables = []     # (name, lower, upper)
        self.objective = None   # Expression or None
        self.constraints = []   # (name, Expression, relation, number)

    def variable_names(self):
        return [v[0] for v in self.variables]

    def is_csp(self):
        return self.objective is None

    def objective_value(self, point):
        """The objective at point; 0 for a CSP."""
        return 0.0 if self.objective is None else self.objective.value(point)

    def violations(self, point):
        """Returns (name, amount) for every bound and constraint violated at point beyond the
        tolerance; a bound is named bound_<variable>. A value that cannot be computed is
        violated by inf."""
        found = []
        for name, lower, upper in self.variables:
            x = point[name]
            amount = max(lower - x, x - upper, 0.0)
            if amount > TOLERANCE * max(1.0, abs(lower if x < lower else upper)):
                found.append(("bound_" + name, amount))
        for name, expression, relation, number in self.constraints:
            amount = excess(expression.value(point), relation, number)
            if amount > TOLERANCE * max(1.0, abs(number)):
                found.append((name, amount))
        return found


def excess(value, relation, number):
    """How far value lies on the wrong side of 'relation number' (0 when met, inf for nan)."""
    if math.isnan(value):
        return math.inf
    if relation == "<=":
        return max(value - number, 0.0)
    if relation == ">=":
        return max(number - value, 0.0)
    return abs(value - number)


def parse_number(text):
    try:
        return float(text)
    except ValueError:
        raise DagError("not a number: " + text)


def parse(text, name):
    """Reads a problem from the text of a .dag file."""
    problem = Problem(name)
    lines = []
    for number, line in enumerate(text.splitlines(), 1):
        line = line.strip()
        if line and not line.startswith("#"):
            lines.append((number, line))
    # variables first, so that expressions may name any of them
    for number, line in lines:
        parts = line.split()
        if parts[0] == "var":
            if len(parts) != 4 or not NAME.match(parts[1]):
                raise DagError("line %d: expected 'var <name> <lower> <upper>'" % number)
            if parts[1] in problem.variable_names() or parts[1] in FUNCTIONS:
                raise DagError("line %d: variable name '%s' already used" % (number, parts[1]))
            problem.variables.append((parts[1], parse_number(parts[2]), parse_number(parts[3])))
    names = problem.variable_names()
    for number, line in lines:
        keyword, _, rest = line.partition(" ")
        try:
            if keyword == "var":
                continue
            if keyword == "obj":
                if problem.objective is not None:
                    raise DagError("a second objective")
                problem.objective = Expression(rest, names)
            elif keyword == "con":
                cname, _, rest = rest.strip().partition(" ")
                match = CONSTRAINT.match(rest)
                if not NAME.match(cname) or not match:
                    raise DagError("expected 'con <name> <expression> <=|>=|== <number>'")
                problem.constraints.append((cname, Expression(match.group(1), names),
                                            match.group(2), parse_number(match.group(3))))
            else:
                raise DagError("unknown statement '%s'" % keyword)
        except DagError as e:
            raise DagError("line %d: %s" % (number, e))
    if not problem.variables:
        raise DagError("no variables")
    return problem


def read(path):
    """Reads the problem of a .dag file; its name is the file name without the extension."""
    with open(path) as f:
        text = f.read()
    return parse(text, os.path.splitext(os.path.basename(path))[0])


def write(problem):
    """Returns the .dag text of a problem."""
    lines = ["var %s %r %r" % v for v in problem.variables]
    if problem.objective is not None:
        lines.append("obj " + problem.objective.text)
    for name, expression, relation, number in problem.constraints:
        lines.append("con %s %s %s %r" % (name, expression.text, relation, number))
    return "\n".join(lines) + "\n"
